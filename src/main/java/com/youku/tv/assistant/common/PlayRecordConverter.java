/*
 * Converts a play-record item into a play-info bean and back by copying one field at a time, so a
 * record can move between the two shapes. Both directions copy the same seventeen fields, so a
 * round trip keeps exactly those. Any other field on either type keeps whatever its no-argument
 * constructor gave it.
 */
package com.youku.tv.assistant.common;

import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.PlayRecordItem;

public class PlayRecordConverter {

    /**
     * Reads the item's public fields and writes each one through the bean's setter. A null
     * recordItem throws NullPointerException on the first read.
     */
    public static PlayInfoBean toPlayInfoBean(PlayRecordItem recordItem) {

        PlayInfoBean bean = new PlayInfoBean();

        bean.setShowid(recordItem.showid);

        bean.setShow_thumburl(recordItem.show_thumburl);
        bean.setShow_vthumburl(recordItem.show_vthumburl);
        bean.setShowname(recordItem.showname);
        bean.setShowcategory(recordItem.showcategory);
        bean.setShowsubtitle(recordItem.showsubtitle);
        bean.setPaid(recordItem.paid);
        bean.setArea(recordItem.area);
        bean.setGenre(recordItem.genre);
        bean.setReputation(recordItem.reputation);
        bean.setReleasedate(recordItem.releasedate);
        bean.setEpisode_lastappend(recordItem.episode_lastappend);
        bean.setFirstepisode_videoid(recordItem.firstepisode_videoid);
        bean.setLastepisode_videoid(recordItem.lastepisode_videoid);
        bean.setText_state(recordItem.text_state);
        bean.setEpisode_last(recordItem.episode_last);
        bean.setShowtotal_vv(recordItem.showtotal_vv);

        return bean;
    }

    /**
     * Does the reverse of toPlayInfoBean by reading the bean's getters into the new item's public
     * fields. The order differs from that method but the set of fields is the same, so a field
     * added to one method must also be added to the other.
     */
    public static PlayRecordItem toPlayRecordItem(PlayInfoBean bean) {
        PlayRecordItem item = new PlayRecordItem();

        item.paid = bean.getPaid();
        item.showid = bean.getShowid();

        item.genre = bean.getGenre();
        item.area = bean.getArea();
        item.show_thumburl = bean.getShow_thumburl();
        item.show_vthumburl = bean.getShow_vthumburl();
        item.showname = bean.getShowname();
        item.showsubtitle = bean.getShowsubtitle();
        item.showcategory = bean.getShowcategory();
        item.reputation = bean.getReputation();
        item.releasedate = bean.getReleasedate();
        item.firstepisode_videoid = bean.getFirstepisode_videoid();
        item.episode_lastappend = bean.getEpisode_lastappend();
        item.lastepisode_videoid = bean.getLastepisode_videoid();
        item.text_state = bean.getText_state();
        item.episode_last = bean.getEpisode_last();
        item.showtotal_vv = bean.getShowtotal_vv();

        return item;
    }


}
