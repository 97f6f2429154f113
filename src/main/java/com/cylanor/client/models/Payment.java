package com.cylanor.client.models;

/**
 * A payment method of the client. The code is a lower-case letter: g cash, b bank card paid to
 * the driver, l BLIK, v voucher, k client card, f invoice, w EKK card, e a saved card (then
 * espago holds the card, otherwise it is null).
 */
public class Payment {
    private int id;
    private String link3dSecure = "";
    private String name = "";
    private String code = "";
    private String innerCardNo = "";
    private String companyName = "";
    private int companyId;
    private int costPositionRequired;
    private boolean selected;
    private Espago espago;

    public Payment() {
    }

    /**
     * Copies every field. Both payments share the same Espago object, which is never changed after
     * parsing.
     */
    public Payment(Payment payment) {
        this.id = payment.getId();
        this.link3dSecure = payment.getLink3dSecure();
        this.name = payment.getName();
        this.code = payment.getCode();
        this.innerCardNo = payment.getInnerCardNo();
        this.companyName = payment.getCompanyName();
        this.companyId = payment.getCompanyId();
        this.costPositionRequired = payment.getCostPositionRequired();
        this.selected = payment.isSelected();
        this.espago = payment.getEspago();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * "" when the card needs no 3-D Secure activation, "expired" when a new link must be
     * requested, otherwise the link to open.
     */
    public String getLink3dSecure() {
        return link3dSecure;
    }

    public void setLink3dSecure(String link3dSecure) {
        this.link3dSecure = link3dSecure;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInnerCardNo() {
        return innerCardNo;
    }

    public void setInnerCardNo(String innerCardNo) {
        this.innerCardNo = innerCardNo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getCostPositionRequired() {
        return costPositionRequired;
    }

    public void setCostPositionRequired(int costPositionRequired) {
        this.costPositionRequired = costPositionRequired;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Espago getEspago() {
        return espago;
    }

    public void setEspago(Espago espago) {
        this.espago = espago;
    }
}
