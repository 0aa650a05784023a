/*
 * Gates Android logcat output and a local text log behind the download-log switch kept in
 * ConfigSharedPreferences. Every logging method first calls canShow, stores the answer in
 * SHOW_LOG, and only then writes. Any Exception or Error thrown while writing is handed to
 * printStackTrace, which prints only while the switch is on and discards anything thrown while
 * printing. logToLocal appends lines to an hourly file under a youkuLog directory on external
 * storage, obtained from getLogFile.
 */
package com.youku.base.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youku.base.util.AppContext;
import com.youku.base.util.ConfigSharedPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>description :</b> 日志管理类
 */
public class LogManager {
	
	/**
	 * Tag used by the one-argument overloads; setTAG changes it for every later call.
	 */
	private static String TAG = "LogManager";
	/**
	 * Overwritten by each logging call from canShow, so a value passed to setSHOW_LOG lasts only
	 * until the next logging call.
	 */
	private static boolean SHOW_LOG = false;
	/**
	 * Evaluated once when the class loads, so a later change of the external storage root is not
	 * picked up.
	 */
	private static final String LOG_DIR = Environment.getExternalStorageDirectory() + File.separator + "youkuLog";
	
	/**
	 * Reads the preference on every call through the context held by AppContext rather than
	 * caching it, so toggling the switch takes effect on the next log line.
	 */
	public static boolean canShow(){
	    Context context = AppContext.getContext();
	    boolean ret = ConfigSharedPreferences.getEnableDownloadLog(context);
	    return ret;
	}
	
	
	/**
	 * Shares the same switch as the other methods; a null throwable is ignored, and anything
	 * thrown while printing is swallowed so logging never propagates an error.
	 */
	public static void printStackTrace(Throwable e){
	    SHOW_LOG =  canShow(); 
		if(SHOW_LOG){
			if (e != null) {
				try {
					e.printStackTrace();
				} catch (IllegalArgumentException ex) {
				} catch (Exception ex) {
				} catch (Error t) {
				}
			}
		}
	}
	
	public static void v(String msg) {
	    SHOW_LOG =  canShow(); 
		if (SHOW_LOG) {
			try {
				Log.v(TAG, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void i(String msg) {
	    SHOW_LOG =  canShow(); 
		if (SHOW_LOG) {
			try {
				Log.i(TAG, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void d(String msg) {
	    SHOW_LOG =  canShow(); 
		if (SHOW_LOG) {
			try {
				Log.d(TAG, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void w(String msg) {
	    SHOW_LOG =  canShow(); 
		if (SHOW_LOG) {
			try {
				Log.w(TAG, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void e(String msg) {
	    SHOW_LOG =  canShow(); 
		if (SHOW_LOG) {
			try {
				Log.e(TAG, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void v(String tag, String msg) {
	    SHOW_LOG =  canShow(); 
		if (SHOW_LOG) {
			// Two-argument overloads skip a null message entirely, whereas the one-argument
			// overloads pass it straight to Log.
			if (msg != null) {
				try {
					Log.v(tag, msg);
				} catch (Exception e) {
					printStackTrace(e);
				} catch (Error e) {
					printStackTrace(e);
				}
			}
		}
	}

	public static void i(String tag, String msg) {
	    SHOW_LOG =  canShow(); 
		if (SHOW_LOG) {
			if (msg != null) {
				try {
					Log.i(tag, msg);
				} catch (Exception e) {
					printStackTrace(e);
				} catch (Error e) {
					printStackTrace(e);
				}
			}
		}
	}
	
    public static void i(String tag, Object msg) {
        SHOW_LOG =  canShow(); 
        if (SHOW_LOG) {
            if (msg != null) {
                try {
                    // Concatenating with an empty string turns any object into text through its
                    // toString.
                    Log.i(tag, msg + "");
                } catch (Exception e) {
                    printStackTrace(e);
                } catch (Error e) {
                    printStackTrace(e);
                }
            }
        }
    }

	public static void d(String tag, String msg) {
	    SHOW_LOG =  canShow(); 
		if (SHOW_LOG) {
			if (msg != null) {
				try {
					Log.d(tag, msg);
				} catch (Exception e) {
					printStackTrace(e);
				} catch (Error e) {
					printStackTrace(e);
				}
			}
		}
	}

	public static void w(String tag, String msg) {
	    SHOW_LOG =  canShow(); 
		if (SHOW_LOG) {
			if (msg != null) {
				try {
					Log.w(tag, msg);
				} catch (Exception e) {
					printStackTrace(e);
				} catch (Error e) {
					printStackTrace(e);
				}
			}
		}
	}

	public static void e(String tag, String msg) {
	    SHOW_LOG =  canShow(); 
		if (SHOW_LOG) {
			if (msg != null) {
				try {
					Log.e(tag, msg);
				} catch (Exception e) {
					printStackTrace(e);
				} catch (Error e) {
					printStackTrace(e);
				}
			}
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
	    SHOW_LOG =  canShow(); 
		if (SHOW_LOG) {
			if (msg != null) {
				try {
					Log.e(tag, msg, tr);
				} catch (Exception e) {
					printStackTrace(e);
				} catch (Error e) {
					printStackTrace(e);
				}
			}
		}
	}
	
    /**
     * Class-level synchronization keeps concurrent callers from writing to the file at the same
     * time. The first println runs even when logging is disabled; an empty or null log returns
     * before the switch is read.
     */
    synchronized public static void logToLocal(String log) {
        System.out.println("logToLocal, log:" + log);
        if (TextUtils.isEmpty(log)) {
            return;
        }
        SHOW_LOG =  canShow(); 
        if (SHOW_LOG) {
            File file = getLogFile();
            if (file == null) {
                return;
            }
            System.out.println("logToLocal, file:" + file.getAbsolutePath());
            BufferedWriter out = null;
            try {
                // The true flag opens the file in append mode, so each call adds one line after
                // the existing content.
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
                out.write(log + "\n");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Builds the name from the current hour with the pattern yyyy-MM-dd-HH, so every clock hour
     * gets its own .txt file. Returns null when the directory cannot be made or the file cannot be
     * created.
     */
    private static File getLogFile(){
        File file = null;
        String date = new SimpleDateFormat("yyyy-MM-dd-HH").format(new Date());
        File dirFile = new File(LOG_DIR);
        // mkdirs runs only when the directory is missing; both false means no file is attempted.
        if(dirFile.exists() || dirFile.mkdirs()){
            File logFile = new File(LOG_DIR + File.separator + date + ".txt");
            if(logFile.exists()){
                file = logFile;
            }else{
                boolean isCreate = false;
                try {
                    isCreate = logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If createNewFile returns false or throws, the method returns null and logToLocal
                // writes nothing.
                if(isCreate){
                    file = logFile;
                }
            }
        }
        return file;
    }
	
	public static String getTAG() {
		return TAG;
	}

	public static void setTAG(String tAG) {
		TAG = tAG;
	}

	/**
	 * Returns the value cached by the most recent logging call, not a fresh read of the
	 * preference.
	 */
	public static boolean isSHOW_LOG() {
		return SHOW_LOG;
	}

	public static void setSHOW_LOG(boolean sHOW_LOG) {
		SHOW_LOG = sHOW_LOG;
	}

}
