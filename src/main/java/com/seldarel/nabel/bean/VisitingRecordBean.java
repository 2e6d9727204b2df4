/*
 * Holds the visit record answer in two levels: each RecordBean is one month label with its
 * MonthsDataBean visits, and every field is read-only except a visit's month, which only the
 * client writes.
 */
package com.seldarel.nabel.bean;

import java.util.List;

/**
 * Store visits grouped by month.
 */
public class VisitingRecordBean {
    private List<RecordBean> list;

    public List<RecordBean> getList() {
        return list;
    }

    /**
     * The visits of one month.
     */
    public static class RecordBean {
        /**
         * Month label text, the value copied into each visit's month.
         */
        private String months;
        private List<MonthsDataBean> months_data;

        public String getMonths() {
            return months;
        }

        public List<MonthsDataBean> getMonths_data() {
            return months_data;
        }

        /**
         * One visit of the month. sexString and isNewCustomer are display texts; month is copied
         * from the parent on the client.
         */
        public static class MonthsDataBean {
            private String id;
            /**
             * customer_id points to the customer, apart from the visit's own id.
             */
            private String customer_id;
            /**
             * datetime and time are both plain text; neither is parsed here.
             */
            private String datetime;
            private String customer_name;
            private String sexString;
            private String isNewCustomer;
            private String customer_tel;
            /**
             * num is kept as text, not as a number.
             */
            private String num;
            private String time;
            /**
             * Among these members, only setMonth writes it.
             */
            private String month;

            public String getId() {
                return id;
            }

            public String getCustomer_id() {
                return customer_id;
            }

            public String getDatetime() {
                return datetime;
            }

            public String getCustomer_name() {
                return customer_name;
            }

            public String getSexString() {
                return sexString;
            }

            public String getIsNewCustomer() {
                return isNewCustomer;
            }

            public String getCustomer_tel() {
                return customer_tel;
            }

            public String getNum() {
                return num;
            }

            public String getTime() {
                return time;
            }

            public String getMonth() {
                return month;
            }

            /**
             * The only setter of a visit; every other field here is read-only.
             */
            public void setMonth(String month) {
                this.month = month;
            }
        }
    }
}
