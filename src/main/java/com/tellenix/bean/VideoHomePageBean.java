/*
 * Holds the course home page, a base path plus a list of books, and also defines PricesBean for
 * one course's price options. A BooksBean keeps adpic relative, so the full image address is
 * basepath joined with adpic; nothing here does the joining. discount is the only field with a
 * setter, so it can be changed after parsing. PricesBean is read-only, and its three flags say
 * whether the course can be bought on a phone and whether it includes a book or exercises.
 */
package com.tellenix.bean;

import java.util.List;

/**
 * 课程首页：书籍列表，图片地址前缀为basepath
 */
public class VideoHomePageBean extends God {

    private String basepath;
    private List<BooksBean> books;

    public String getBasepath() {
        return basepath;
    }

    public List<BooksBean> getBooks() {
        return books;
    }

    public static class BooksBean extends God {
        private int id;
        private String name;
        private String memo;
        /** 图片相对地址 */
        private String adpic;
        /** 购买人数 */
        private int clickNum;
        private double price;
        /** 折扣百分比，0表示未设置 */
        private int discount;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMemo() {
            return memo;
        }

        public String getAdpic() {
            return adpic;
        }

        public int getClickNum() {
            return clickNum;
        }

        public double getPrice() {
            return price;
        }

        public int getDiscount() {
            return discount;
        }

        /**
         * Passing 0 marks the discount as unset again, by the rule in the field comment. Any
         * nonzero value is kept as given, with no range check.
         */
        public void setDiscount(int discount) {
            this.discount = discount;
        }
    }

    /**
     * 课程价格详情（VideoDetail的detail）
     */
    public static class PricesBean extends God {
        private String name;
        private double price;
        /** 是否可以在手机上购买 */
        private boolean goumai;
        /** 是否含书 */
        private boolean shu;
        /** 是否含习题 */
        private boolean xiti;

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public boolean isGoumai() {
            return goumai;
        }

        public boolean isshu() {
            return shu;
        }

        public boolean isxiti() {
            return xiti;
        }
    }
}
