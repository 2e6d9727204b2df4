package com.seldarel.nabel.bean;

import java.util.List;

/**
 * Filter attribute of products or cases, kept as JSON in preferences. type_id_str lists the
 * categories it belongs to, wrapped in commas. checked is kept on the client only (group open,
 * value chosen).
 */
public class ProductTypeAttr {
    private String attr_name;
    /**
     * Match a category by searching for ",id," in this text, so id 2 does not match inside ",12,".
     */
    private String type_id_str;
    private List<Sattr> slist;
    private boolean checked;

    public String getAttr_name() {
        return attr_name;
    }

    public String getType_id_str() {
        return type_id_str;
    }

    public List<Sattr> getSlist() {
        return slist;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * One value of the attribute; is_choice "1" allows several values to be checked together.
     */
    public static class Sattr {
        private String id;
        private String attr_name;
        /**
         * Compared as text; "1" is the only value that allows several to be checked.
         */
        private String is_choice;
        /**
         * Separate from the group's own checked flag, which marks the group as open.
         */
        private boolean checked;

        public String getId() {
            return id;
        }

        public String getAttr_name() {
            return attr_name;
        }

        public String getIs_choice() {
            return is_choice;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
