package com.seldarel.nabel.bean;

/**
 * One favourite change queued for productFavOffLine or caseFavOffLine: state "1" adds, "2"
 * removes. Product changes carry product_id, case changes case_id.
 */
public class FavOffLineBean {
    private String product_id;
    private String case_id;
    private String token;
    private String state;

    /**
     * The class has setters only; its fields are read by whatever serializes it for sending.
     */
    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setState(String state) {
        this.state = state;
    }
}
