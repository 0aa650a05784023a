/*
 * Holds one video's ids, title, stage, language versions, sid fields and address entries, with pre
 * and next records of the same four-field shape. The url field groups five lists, each with its
 * own nested class of identical fields, so each getter returns a distinct type. Every getM3u8
 * variant returns the first entry of its list, or null. The isSupport flags are separate public
 * fields that these getters never read or set.
 */
package com.youku.tv.assistant.models;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoUrlBean implements Serializable{

	
	
	private static final long serialVersionUID = -9221326446869086242L;
	public VideoPre pre;
	public String showid;
    public String vid;
    public String title;
    public int stage;
    

	/**
	 * Starts as an empty list, so a bean built in code has no languages rather than a null list.
	 */
	public ArrayList<Language> language = new ArrayList<Language>();
	public VideoSid sid;

	public VideoUrl url;
    public VideoNext next;
    
    
    
    /**
     * Plain flags set from outside; nothing in this class reads them, and the getters below look
     * only at url's lists.
     */
    public boolean isSupportFlv;
    public boolean isSupportMp4;
    public boolean isSupportHd2;
    
    public boolean isSupportHd3;
    
    /**
     * m3u8地址，若无，该值为空
     */
     public M3u8 getM3u8(){
    	 // Returns the first m3u8 entry and ignores the rest; a null url, a null list or an empty
    	 // list all give null, so callers must check the result before using it.
    	 M3u8 m = null;
    	 if(null != url){
    		 if(null != url.m3u8 && url.m3u8.size() > 0)
    			 m = url.m3u8.get(0);
    	 }
    	 return m;
     }
    
    /**
     * flv地址，若不支持，该值为空
     */
     public M3u8_flv getM3u8_flv(){
    	 // Uses the same first-entry rule as getM3u8, applied to the m3u8_flv list; the mp4, hd2
    	 // and hd3 getters follow it for their own lists.
    	 M3u8_flv m = null;
    	 if(null != url){
    		 if(null != url.m3u8_flv && url.m3u8_flv.size() > 0)
    			 m = url.m3u8_flv.get(0);
    	 }
    	 return m;
     }
    
    /**
     * mp4地址，若不支持，该值为空
     */
     public M3u8_mp4 getM3u8_mp4(){
    	 M3u8_mp4 m = null;
    	 if(null != url){
    		 if(null != url.m3u8_mp4 && url.m3u8_mp4.size() > 0)
    			 m = url.m3u8_mp4.get(0);
    	 }
    	 return m;
     }
    
    /**
     * 高清地址，若不支持，该值为空
     */
     public M3u8_hd2 getM3u8_hd2(){
    	 M3u8_hd2 m = null;
    	 if(null != url){
    		 if(null != url.m3u8_hd2 && url.m3u8_hd2.size() > 0)
    			 m = url.m3u8_hd2.get(0);
    	 }
    	 return m;
     }
    
    /**
     * 超清地址，若不支持，该值为空
     */
     public M3u8_hd3 getM3u8_hd3(){
    	 M3u8_hd3 m = null;
    	 if(null != url){
    		 if(null != url.m3u8_hd3 && url.m3u8_hd3.size() > 0)
    			 m = url.m3u8_hd3.get(0);
    	 }
    	 return m;
     }
 
    
    
	public static class Language{
		/**
		 * 版本语言
		 */
		public String lang;
		/**
		 * 语言编码
		 */
		public String langcode;
	    /**
	     * 版本视频vid
	     */
		public String vid;
		@Override
		public String toString() {
			return "Language [lang=" + lang + ", langcode=" + langcode + ", vid=" + vid + "]";
		}
		
	}

	/**
	 * The five address classes have identical fields but share no code, so any change to one shape
	 * has to be repeated by hand in the other four.
	 */
	public static class M3u8 {
		public String fileid;
		public int id;
		public int seconds;
		public int size;
		public String url;
		
		@Override
		public String toString() {
			return "M3u8 [seconds=" + seconds + ", url=" + url + ", size=" + size + ", id=" + id + ", fileid=" + fileid
					+ "]";
		}
		
	}
	
	public static class M3u8_mp4 {
		public String fileid;
		public int id;
		public int seconds;
		public int size;
		public String url;
		
		@Override
		public String toString() {
			return "M3u8_mp4 [seconds=" + seconds + ", url=" + url + ", size=" + size + ", id=" + id + ", fileid=" + fileid
					+ "]";
		}
		
	}
	
	public static class M3u8_hd2 {
		public String fileid;
		public int id;
		public int seconds;
		public int size;
		public String url;
		
		@Override
		public String toString() {
			return "M3u8_hd2 [seconds=" + seconds + ", url=" + url + ", size=" + size + ", id=" + id + ", fileid=" + fileid
					+ "]";
		}
		
	}
	
	
	public static class M3u8_hd3 {
		public String fileid;
		public int id;
		public int seconds;
		public int size;
		public String url;
		@Override
		public String toString() {
			return "M3u8_hd3 [seconds=" + seconds + ", url=" + url + ", size=" + size + ", id=" + id + ", fileid=" + fileid
					+ "]";
		}
		
	}
	
	public static class M3u8_flv {
		public String fileid;
		public int id;
		public int seconds;
		public int size;
		public String url;
		@Override
		public String toString() {
			return "M3u8_flv [seconds=" + seconds + ", url=" + url + ", size=" + size + ", id=" + id + ", fileid=" + fileid
					+ "]";
		}
		
	}
	
	/**
	 * Each list starts empty, yet the getters still test for null because these public fields can
	 * be reassigned.
	 */
	public static class VideoUrl{
		public ArrayList<M3u8>     m3u8 = new ArrayList<M3u8>();
		public ArrayList<M3u8_mp4> m3u8_mp4 = new ArrayList<M3u8_mp4>();
		public ArrayList<M3u8_hd2> m3u8_hd2 = new ArrayList<M3u8_hd2>();
		public ArrayList<M3u8_hd3> m3u8_hd3 = new ArrayList<M3u8_hd3>();
		public ArrayList<M3u8_flv> m3u8_flv = new ArrayList<M3u8_flv>();
		
		
		@Override
		public String toString() {
			return "VideoUrl [m3u8=" + m3u8 + ", m3u8_mp4=" + m3u8_mp4 + ", m3u8_hd2=" + m3u8_hd2 + ", m3u8_hd3="
					+ m3u8_hd3 + ", m3u8_flv=" + m3u8_flv + "]";
		}
		
	}
	
	/**
	 * VideoPre and VideoNext have the same four fields, all kept as text, seq included.
	 */
	public static class VideoPre {
		public String vid;
		public String title;
		public String vv;
		/**
		 * 集数
		 */
		public String seq;
		@Override
		public String toString() {
			return "VideoPre [vv=" + vv + ", vid=" + vid + ", seq=" + seq + ", title=" + title + "]";
		}
		
	}
	
	public static class VideoNext {
		public String vid;
		public String title;
		public String vv;
		public String seq;
		@Override
		public String toString() {
			return "VideoNext [vv=" + vv + ", vid=" + vid + ", seq=" + seq + ", title=" + title + "]";
		}
		
	}
	
	public static class VideoSid {
		public String token;
		public String oip;
		public String sid;
		@Override
		public String toString() {
			return "VideoSid [token=" + token + ", oip=" + oip + ", sid=" + sid + "]";
		}
		
	}


	/**
	 * Leaves out stage and the four isSupport flags, so two beans that differ only in those print
	 * the same text.
	 */
	@Override
	public String toString() {
		return "VideoUrlBean [pre=" + pre + ", showid=" + showid + ", vid=" + vid + ", language=" + language + ", sid=" + sid + ", url="
				+ url + ", title=" + title + ", next=" + next + "]";
	}
}
