/*
 * Holds the points ranking answer as read-only data: the caller's own score and place at top
 * level, then one ListBean row per ranked person, each with its rank, picture, name, shop and
 * points.
 */
package com.seldarel.nabel.bean;

import java.util.List;

/**
 * Points ranking: the user's own points and rank, and the ranked list.
 */
public class IntegralBean {
    /**
     * Points come as text and are shown as given, while the rank beside them is an int, so it
     * stays 0 if never set.
     */
    private String my_integral;
    private int my_ranking;
    private List<ListBean> list;

    public String getMy_integral() {
        return my_integral;
    }

    public int getMy_ranking() {
        return my_ranking;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One row of the ranking.
     */
    public static class ListBean {
        private int ranking;
        private String headimg;
        private String realname;
        /**
         * Shop and type name arrive as one ready-made text.
         */
        private String shopAndTypeName;
        private String integral;

        public int getRanking() {
            return ranking;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getRealname() {
            return realname;
        }

        public String getShopAndTypeName() {
            return shopAndTypeName;
        }

        public String getIntegral() {
            return integral;
        }
    }
}
