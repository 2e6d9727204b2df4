package com.seldarel.nabel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One question of the shopping guide with its picture answers; handed to its page as a
 * Serializable argument. index (1-based) and size are set on the client before that.
 */
public class GuideShop implements Serializable {
    /**
     * Has no setter, so only the parsed answer fills it. The getter returns this same object, so
     * edits made through it change the bean.
     */
    private String question;
    private List<AnswerListBean> answer_list;
    /**
     * Set by the client before the bean is passed on. Both index and size default to 0 until then.
     */
    private int index;
    private int size;

    public String getQuestion() {
        return question;
    }

    public List<AnswerListBean> getAnswer_list() {
        return answer_list;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * One picture answer; attr_id is the product attribute it stands for. isChecked marks the
     * answer chosen on the client.
     */
    public static class AnswerListBean implements Serializable {
        private String answer_img;
        private String attr_id;
        /**
         * Public field with no accessors. It is false until the client sets it.
         */
        public boolean isChecked;

        public String getAnswer_img() {
            return answer_img;
        }

        public String getAttr_id() {
            return attr_id;
        }
    }
}
