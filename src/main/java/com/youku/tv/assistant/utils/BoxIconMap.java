/*
 * Builds two static lookup tables when the class loads and answers icon queries from them. The
 * static block runs twenty add methods; each puts raw device keys into displayNames, and puts both
 * those keys and their display names into modelIcons, so an icon can be found from either form.
 * getIconForModel does an exact, case-sensitive lookup in modelIcons. getIconForBrand scans a
 * product name for eight keywords and reads fixed keys back from the same map. Both fall back to
 * icon_box_default.
 */
package com.youku.tv.assistant.utils;

import com.youku.smart.assistant.R;

import java.util.HashMap;
import java.util.Map;

public class BoxIconMap {
    /**
     * Drawable resource id per key, where keys are both raw model strings and the display names
     * from displayNames. Several add methods put the same key again with the same id, which still
     * leaves a single entry.
     */
    public static final Map<String, Integer> modelIcons = new HashMap<String, Integer>();
    /**
     * Raw model key to the name shown to the user; several keys may share one display name.
     */
    public static final Map<String, String> displayNames = new HashMap<String, String>();

    static {
        // Call order matters only where two methods share a key. "himedia" is written by
        // addHimediaEntries and then overwritten by addMangguoEntries, so the later values are
        // kept.
        addXiaomiEntries();
        addLeshiEntries();
        addHimediaEntries();
        addTianminEntries();
        addHuaweiEntries();
        addInphicEntries();
        addKaiboerEntries();
        addMangguoEntries();
        addHisenseEntries();
        addMagicboxEntries();
        addMeleEntries();
        addSkyworthEntries();
        addBba22Entries();
        addMoonshiningEntries();
        addBaiduEntries();
        addWoboEntries();
        addMygicaEntries();
        addSld3Entries();
        addHd300Entries();
        addDiyomateEntries();
    }

    /**
     * Five raw keys, each with its own display name, and each display name also registered as an
     * icon key. "mibox" is the key read by getIconForBrand's last check.
     */
    private static void addXiaomiEntries() {
        displayNames.put("mitv", "小米电视");
        displayNames.put("mibox", "小米盒子");
        displayNames.put("mibox1s", "小米盒子2代");
        displayNames.put("mibox2", "小米盒子3代");
        displayNames.put("mibox3", "小米盒子4代");

        modelIcons.put("mitv", R.drawable.icon_box_xiaomi);
        modelIcons.put("mibox", R.drawable.icon_box_xiaomi);
        modelIcons.put("mibox1s", R.drawable.icon_box_xiaomi);
        modelIcons.put("mibox2", R.drawable.icon_box_xiaomi);
        modelIcons.put("mibox3", R.drawable.icon_box_xiaomi);
        modelIcons.put("小米电视", R.drawable.icon_box_xiaomi);
        modelIcons.put("小米盒子", R.drawable.icon_box_xiaomi);
        modelIcons.put("小米盒子2代", R.drawable.icon_box_xiaomi);
        modelIcons.put("小米盒子3代", R.drawable.icon_box_xiaomi);
        modelIcons.put("小米盒子4代", R.drawable.icon_box_xiaomi);
    }

    /**
     * Nine raw keys collapse onto three display names, so the display-name puts below repeat.
     * Those repeats, and the second "amlogic8726mx" put, store the same id again and add no
     * entries. "amlogic" is the key getIconForBrand reads in its fifth check.
     */
    private static void addLeshiEntries() {
        displayNames.put("letvx", "乐视TV");
        displayNames.put("letv_tv", "乐视TV");
        displayNames.put("letvx60", "乐视电视");
        displayNames.put("amlogic", "乐视盒子");
        displayNames.put("android tv on mstar amber3", "乐视TV");
        displayNames.put("letv", "乐视盒子");
        displayNames.put("s40c789", "乐视TV");
        displayNames.put("amlogic8726mx", "乐视盒子");
        displayNames.put("X60c4ad", "乐视盒子");

        modelIcons.put("letvx", R.drawable.icon_box_leshi);
        modelIcons.put("letv_tv", R.drawable.icon_box_leshi);
        modelIcons.put("letvx60", R.drawable.icon_box_leshi);
        modelIcons.put("amlogic", R.drawable.icon_box_leshi);
        modelIcons.put("android tv on mstar amber3", R.drawable.icon_box_leshi);
        modelIcons.put("letv", R.drawable.icon_box_leshi);
        modelIcons.put("s40c789", R.drawable.icon_box_leshi);
        modelIcons.put("amlogic8726mx", R.drawable.icon_box_leshi);
        modelIcons.put("X60c4ad", R.drawable.icon_box_leshi);
        modelIcons.put("乐视TV", R.drawable.icon_box_leshi);
        modelIcons.put("乐视TV", R.drawable.icon_box_leshi);
        modelIcons.put("乐视电视", R.drawable.icon_box_leshi);
        modelIcons.put("乐视盒子", R.drawable.icon_box_leshi);
        modelIcons.put("乐视TV", R.drawable.icon_box_leshi);
        modelIcons.put("乐视盒子", R.drawable.icon_box_leshi);
        modelIcons.put("乐视TV", R.drawable.icon_box_leshi);
        modelIcons.put("amlogic8726mx", R.drawable.icon_box_leshi);
        modelIcons.put("乐视盒子", R.drawable.icon_box_leshi);
    }

    /**
     * Both keys share one display name. The "himedia" entries made here do not survive static
     * initialisation, because addMangguoEntries runs later and replaces that key in both maps.
     */
    private static void addHimediaEntries() {
        displayNames.put("himedia", "海美迪盒子");
        displayNames.put("himeidia_q2ii", "海美迪盒子");

        modelIcons.put("himedia", R.drawable.icon_box_haimeidi);
        modelIcons.put("himeidia_q2ii", R.drawable.icon_box_haimeidi);
        modelIcons.put("海美迪盒子", R.drawable.icon_box_haimeidi);
        modelIcons.put("海美迪盒子", R.drawable.icon_box_haimeidi);
    }

    /**
     * Keys are matched exactly, so the upper-case "10MOONS_D6Q" only matches input in that same
     * case.
     */
    private static void addTianminEntries() {
        displayNames.put("10moons", "天敏盒子");
        displayNames.put("10MOONS_D6Q", "天敏D6盒子");

        modelIcons.put("10moons", R.drawable.icon_box_tianmin);
        modelIcons.put("10MOONS_D6Q", R.drawable.icon_box_tianmin);
        modelIcons.put("天敏盒子", R.drawable.icon_box_tianmin);
        modelIcons.put("天敏D6盒子", R.drawable.icon_box_tianmin);
    }

    /**
     * "huawei" is the key getIconForBrand reads in its third check; "m310" shares its display
     * name.
     */
    private static void addHuaweiEntries() {
        displayNames.put("huawei", "华为盒子");
        displayNames.put("m310", "华为盒子");

        modelIcons.put("huawei", R.drawable.icon_box_huawei);
        modelIcons.put("m310", R.drawable.icon_box_huawei);
        modelIcons.put("华为盒子", R.drawable.icon_box_huawei);
        modelIcons.put("华为盒子", R.drawable.icon_box_huawei);
    }

    /**
     * "inphic" is the key read by getIconForBrand's fourth check.
     */
    private static void addInphicEntries() {
        displayNames.put("inphic", "英菲克盒子");
        displayNames.put("inphic_16", "英菲克盒子");

        modelIcons.put("inphic", R.drawable.icon_box_yingfeike);
        modelIcons.put("inphic_16", R.drawable.icon_box_yingfeike);
        modelIcons.put("英菲克盒子", R.drawable.icon_box_yingfeike);
        modelIcons.put("英菲克盒子", R.drawable.icon_box_yingfeike);
    }

    /**
     * "kbe_" keeps its trailing underscore and only matches that exact string. "kiui" is shown as
     * itself, so its raw key and display name are one icon key and the later put repeats it.
     */
    private static void addKaiboerEntries() {
        displayNames.put("hiui", "开博尔C2S盒子");
        displayNames.put("kaiboer", "开博尔盒子");
        displayNames.put("kbe_", "开博尔盒子");
        displayNames.put("kiui", "kiui");
        displayNames.put("KBE_AW31S", "开博尔盒子");

        modelIcons.put("hiui", R.drawable.icon_box_kaiboer);
        modelIcons.put("kaiboer", R.drawable.icon_box_kaiboer);
        modelIcons.put("kbe_", R.drawable.icon_box_kaiboer);
        modelIcons.put("kiui", R.drawable.icon_box_kaiboer);
        modelIcons.put("KBE_AW31S", R.drawable.icon_box_kaiboer);
        modelIcons.put("开博尔C2S盒子", R.drawable.icon_box_kaiboer);
        modelIcons.put("开博尔盒子", R.drawable.icon_box_kaiboer);
        modelIcons.put("开博尔盒子", R.drawable.icon_box_kaiboer);
        modelIcons.put("kiui", R.drawable.icon_box_kaiboer);
        modelIcons.put("开博尔盒子", R.drawable.icon_box_kaiboer);
    }

    /**
     * Runs after addHimediaEntries, so its "himedia" puts replace both the display name and the
     * icon stored there. getIconForBrand's second check reads "himedia" and therefore gets
     * icon_box_mangguohai.
     */
    private static void addMangguoEntries() {
        displayNames.put("h7", "芒果嗨(H7)盒子");
        displayNames.put("himedia", "芒果嗨盒子");
        displayNames.put("himedia q5iiemc", "芒果嗨盒子");
        displayNames.put("histbandroidv5", "芒果嗨盒子");
        displayNames.put("mangguo", "芒果盒子");

        modelIcons.put("h7", R.drawable.icon_box_mangguohai);
        modelIcons.put("himedia", R.drawable.icon_box_mangguohai);
        modelIcons.put("himedia q5iiemc", R.drawable.icon_box_mangguohai);
        modelIcons.put("histbandroidv5", R.drawable.icon_box_mangguohai);
        modelIcons.put("mangguo", R.drawable.icon_box_mangguohai);
        modelIcons.put("芒果嗨(H7)盒子", R.drawable.icon_box_mangguohai);
        modelIcons.put("芒果嗨盒子", R.drawable.icon_box_mangguohai);
        modelIcons.put("芒果嗨盒子", R.drawable.icon_box_mangguohai);
        modelIcons.put("芒果嗨盒子", R.drawable.icon_box_mangguohai);
        modelIcons.put("芒果盒子", R.drawable.icon_box_mangguohai);
    }

    /**
     * A single key containing spaces; getIconForModel needs the whole string to match.
     */
    private static void addHisenseEntries() {
        displayNames.put("hisense led40k360x3d", "海信电视");

        modelIcons.put("hisense led40k360x3d", R.drawable.icon_box_haixin);
        modelIcons.put("海信电视", R.drawable.icon_box_haixin);
    }

    /**
     * "magicbox" is the key read by getIconForBrand's seventh check; both keys share one display
     * name.
     */
    private static void addMagicboxEntries() {
        displayNames.put("magicbox", "天猫魔盒");
        displayNames.put("magicbox1", "天猫魔盒");

        modelIcons.put("magicbox", R.drawable.icon_box_tianmao);
        modelIcons.put("magicbox1", R.drawable.icon_box_tianmao);
        modelIcons.put("天猫魔盒", R.drawable.icon_box_tianmao);
        modelIcons.put("天猫魔盒", R.drawable.icon_box_tianmao);
    }

    /**
     * "mele" is read by getIconForBrand's sixth check. "mele-htpc" is its own display name, so it
     * is put twice with the same id.
     */
    private static void addMeleEntries() {
        displayNames.put("m8_sdk10_ddr1g", "迈乐盒子");
        displayNames.put("mele", "迈乐盒子");
        displayNames.put("mele-htpc", "mele-htpc");

        modelIcons.put("m8_sdk10_ddr1g", R.drawable.icon_box_maile);
        modelIcons.put("mele", R.drawable.icon_box_maile);
        modelIcons.put("mele-htpc", R.drawable.icon_box_maile);
        modelIcons.put("迈乐盒子", R.drawable.icon_box_maile);
        modelIcons.put("迈乐盒子", R.drawable.icon_box_maile);
        modelIcons.put("mele-htpc", R.drawable.icon_box_maile);
    }

    /**
     * "skyworth" is read by getIconForBrand's first check; "i71" and "i71s" share a display name.
     */
    private static void addSkyworthEntries() {
        displayNames.put("i71", "创维爱奇艺盒子");
        displayNames.put("i71s", "创维爱奇艺盒子");
        displayNames.put("skyworth", "创维盒子");

        modelIcons.put("i71", R.drawable.icon_box_chuangwei);
        modelIcons.put("i71s", R.drawable.icon_box_chuangwei);
        modelIcons.put("skyworth", R.drawable.icon_box_chuangwei);
        modelIcons.put("创维爱奇艺盒子", R.drawable.icon_box_chuangwei);
        modelIcons.put("创维爱奇艺盒子", R.drawable.icon_box_chuangwei);
        modelIcons.put("创维盒子", R.drawable.icon_box_chuangwei);
    }

    /**
     * Maps to icon_box_default, the same id the lookups return on a miss, so these keys do not
     * change the icon a caller gets. The same holds for addBba22Entries, addWoboEntries,
     * addMygicaEntries, addSld3Entries, addHd300Entries and addDiyomateEntries.
     */
    private static void addMoonshiningEntries() {
        displayNames.put("moonshining", "月光宝盒");

        modelIcons.put("moonshining", R.drawable.icon_box_default);
        modelIcons.put("月光宝盒", R.drawable.icon_box_default);
    }

    private static void addBba22Entries() {
        displayNames.put("bba22", "忆典盒子");

        modelIcons.put("bba22", R.drawable.icon_box_default);
        modelIcons.put("忆典盒子", R.drawable.icon_box_default);
    }

    /**
     * Both spellings of the model, with and without the hyphen, map to one display name and icon.
     */
    private static void addBaiduEntries() {
        displayNames.put("b202", "百度影棒");
        displayNames.put("b-202", "百度影棒");

        modelIcons.put("b202", R.drawable.icon_box_baidu);
        modelIcons.put("b-202", R.drawable.icon_box_baidu);
        modelIcons.put("百度影棒", R.drawable.icon_box_baidu);
        modelIcons.put("百度影棒", R.drawable.icon_box_baidu);
    }

    /**
     * Four raw keys, each with its own display name, all on the default icon. "tvbox" must match
     * whole, so input "smart tvbox" hits the addDiyomateEntries key instead.
     */
    private static void addWoboEntries() {
        displayNames.put("i5d", "Wobo(i5)盒子");
        displayNames.put("magicd", "Wobo(Magic)盒子");
        displayNames.put("q5d", "WoboQ5盒子");
        displayNames.put("tvbox", "Wobo(i6)盒子");

        modelIcons.put("i5d", R.drawable.icon_box_default);
        modelIcons.put("magicd", R.drawable.icon_box_default);
        modelIcons.put("q5d", R.drawable.icon_box_default);
        modelIcons.put("tvbox", R.drawable.icon_box_default);
        modelIcons.put("Wobo(i5)盒子", R.drawable.icon_box_default);
        modelIcons.put("Wobo(Magic)盒子", R.drawable.icon_box_default);
        modelIcons.put("WoboQ5盒子", R.drawable.icon_box_default);
        modelIcons.put("Wobo(i6)盒子", R.drawable.icon_box_default);
    }

    private static void addMygicaEntries() {
        displayNames.put("mygica_v8", "美如画盒子");

        modelIcons.put("mygica_v8", R.drawable.icon_box_default);
        modelIcons.put("美如画盒子", R.drawable.icon_box_default);
    }

    private static void addSld3Entries() {
        displayNames.put("sld3", "冠捷盒子");

        modelIcons.put("sld3", R.drawable.icon_box_default);
        modelIcons.put("冠捷盒子", R.drawable.icon_box_default);
    }

    private static void addHd300Entries() {
        displayNames.put("hd300", "灵悦盒子");

        modelIcons.put("hd300", R.drawable.icon_box_default);
        modelIcons.put("灵悦盒子", R.drawable.icon_box_default);
    }

    /**
     * Four raw keys, two of them phrases with spaces, share one display name, so the four
     * display-name puts store a single entry.
     */
    private static void addDiyomateEntries() {
        displayNames.put("diyomate", "迪优美特盒子");
        displayNames.put("diyomate_20", "迪优美特盒子");
        displayNames.put("dual core tv box", "迪优美特盒子");
        displayNames.put("smart tvbox", "迪优美特盒子");

        modelIcons.put("diyomate", R.drawable.icon_box_default);
        modelIcons.put("diyomate_20", R.drawable.icon_box_default);
        modelIcons.put("dual core tv box", R.drawable.icon_box_default);
        modelIcons.put("smart tvbox", R.drawable.icon_box_default);
        modelIcons.put("迪优美特盒子", R.drawable.icon_box_default);
        modelIcons.put("迪优美特盒子", R.drawable.icon_box_default);
        modelIcons.put("迪优美特盒子", R.drawable.icon_box_default);
        modelIcons.put("迪优美特盒子", R.drawable.icon_box_default);
    }

    /**
     * Matches by substring rather than exact key. The eight ifs are independent, so when several
     * keywords occur the last matching test decides: a name holding the keywords of the second and
     * sixth tests gets the "mele" icon. A null productName throws NullPointerException at the
     * first contains call.
     */
    public static int getIconForBrand(String productName) {
        Integer id = null;
        if (productName.contains("创维")) {
            id = modelIcons.get("skyworth");
        }
        if (productName.contains("海美迪")) {
            id = modelIcons.get("himedia");
        }
        if (productName.contains("华为")) {
            id = modelIcons.get("huawei");
        }
        if (productName.contains("英菲克")) {
            id = modelIcons.get("inphic");
        }
        if (productName.contains("乐视")) {
            id = modelIcons.get("amlogic");
        }
        if (productName.contains("迈乐")) {
            id = modelIcons.get("mele");
        }
        if (productName.contains("天猫")) {
            id = modelIcons.get("magicbox");
        }
        if (productName.contains("小米")) {
            id = modelIcons.get("mibox");
        }
        // id is null only when no keyword matched, since every key read above is put into
        // modelIcons during static initialisation.
        if (id == null) {
            return R.drawable.icon_box_default;
        }
        return id;
    }

    /**
     * Looks up productName exactly and case-sensitively among both raw keys and display names. For
     * example, "mibox2" and its display name give the same icon, while "MIBOX2" falls back to
     * icon_box_default. A null productName also gives the default, because no null key is ever
     * put.
     */
    public static int getIconForModel(String productName, String modelName) {
        int resId;
        Integer id = modelIcons.get(productName);
        if (id == null) {
            resId = R.drawable.icon_box_default;
        } else {
            resId = modelIcons.get(productName);
        }
        return resId;
    }
}
