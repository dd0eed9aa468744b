/*
 * Describes the SMS-sending page's layout: a page root, an optional icon header, a content area
 * with a tips text, and a bottom bar with two buttons. Each part is a Layout or Text whose Params
 * carry size, margins and weight. The constructor sets per-part defaults, and parse then overlays
 * any keys present in the JSON. The nested parse methods write into the default object they are
 * given and return it. A part missing from the JSON therefore keeps every default, and a part that
 * is present keeps the defaults for its own missing keys.
 */
package com.brivovia.payment.ui.config;

import org.json.JSONObject;

/**
 * 短信发送页的配置(uiconfig/SMSPayMsgSendingPage.json); 缺少的项用默认值
 */
public class SMSPayMsgSendingPageConfig {

    /** 布局参数; width/height 为 -1(MATCH_PARENT) / -2(WRAP_CONTENT) 或像素, margin与按钮高度为设计单位 */
    public static class Params {
        public int width = -1;
        public int height = -2;
        public int marginLeft;
        public int marginTop;
        public int marginRight;
        public int marginBottom;
        public float weight;

        /**
         * Mutates and returns def rather than copying it; each caller passes the object the config
         * already holds.
         */
        static Params parse(JSONObject json, Params def) {
            if (json != null) {
                def.width = json.optInt("width", def.width);
                def.height = json.optInt("height", def.height);
                def.marginLeft = json.optInt("marginLeft", def.marginLeft);
                def.marginTop = json.optInt("marginTop", def.marginTop);
                def.marginRight = json.optInt("marginRight", def.marginRight);
                def.marginBottom = json.optInt("marginBottom", def.marginBottom);
                def.weight = (float) json.optDouble("weight", def.weight);
            }
            return def;
        }
    }

    /** 容器: 参数, gravity, orientation */
    public static class Layout {
        public Params params = new Params();
        /**
         * 17 equals Gravity.CENTER, and orientation 1 equals LinearLayout.VERTICAL.
         */
        public int gravity = 17;
        public int orientation = 1;

        static Layout parse(JSONObject json, Layout def) {
            if (json != null) {
                def.params = Params.parse(json.optJSONObject("params"), def.params);
                def.gravity = json.optInt("gravity", def.gravity);
                def.orientation = json.optInt("orientation", def.orientation);
            }
            return def;
        }
    }

    /** 文字控件: 参数, 颜色, 大小, gravity */
    public static class Text {
        public Params params = new Params();
        public int textColor = 0xFF333333;
        public float textSize = 16;
        public int gravity = 17;

        static Text parse(JSONObject json, Text def) {
            if (json != null) {
                def.params = Params.parse(json.optJSONObject("params"), def.params);
                // Colors are read as long and then cast, so an ARGB value above Integer.MAX_VALUE
                // keeps its bits: 4294967295 (0xFFFFFFFF) casts to -1, the same int as the white
                // default of the buttons.
                def.textColor = (int) json.optLong("textColor", def.textColor);
                def.textSize = (float) json.optDouble("textSize", def.textSize);
                def.gravity = json.optInt("gravity", def.gravity);
            }
            return def;
        }
    }

    public Layout pageRoot = new Layout();
    public boolean withIconHeader = true;
    public Layout contentRoot = new Layout();
    public Text tips = new Text();
    public Layout bottom = new Layout();
    public Text exitBtn = new Text();
    public Text hadSentBtn = new Text();

    /**
     * The bottom bar is horizontal (orientation 0). Both buttons have width 0 and weight 1, so
     * they split the bar's width equally, and their height of 66 is in design units.
     */
    public SMSPayMsgSendingPageConfig() {
        tips.params.marginLeft = 20;
        tips.params.marginRight = 20;
        tips.params.marginTop = 10;
        bottom.orientation = 0;
        bottom.params.marginTop = 20;
        exitBtn.params.width = 0;
        exitBtn.params.height = 66;
        exitBtn.params.weight = 1;
        exitBtn.params.marginLeft = 10;
        exitBtn.params.marginRight = 10;
        exitBtn.textColor = 0xFFFFFFFF;
        hadSentBtn.params.width = 0;
        hadSentBtn.params.height = 66;
        hadSentBtn.params.weight = 1;
        hadSentBtn.params.marginLeft = 10;
        hadSentBtn.params.marginRight = 10;
        hadSentBtn.textColor = 0xFFFFFFFF;
    }

    /**
     * @param json 配置, 可以为 null
     */
    public static SMSPayMsgSendingPageConfig parse(JSONObject json) {
        // Each part is parsed against the constructor's defaults. For example,
        // {"exitBtn":{"textSize":18}} changes only that button's text size and keeps its width 0,
        // weight 1 and white text.
        SMSPayMsgSendingPageConfig config = new SMSPayMsgSendingPageConfig();
        if (json != null) {
            config.pageRoot = Layout.parse(json.optJSONObject("pageRoot"), config.pageRoot);
            config.withIconHeader = json.optBoolean("withIconHeader", config.withIconHeader);
            config.contentRoot = Layout.parse(json.optJSONObject("contentRoot"), config.contentRoot);
            config.tips = Text.parse(json.optJSONObject("tips"), config.tips);
            config.bottom = Layout.parse(json.optJSONObject("bottom"), config.bottom);
            config.exitBtn = Text.parse(json.optJSONObject("exitBtn"), config.exitBtn);
            config.hadSentBtn = Text.parse(json.optJSONObject("hadSentBtn"), config.hadSentBtn);
        }
        return config;
    }
}
