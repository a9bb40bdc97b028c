/*
 * Holds one outstanding-voucher row: account number, voucher date, type and number, total and
 * balance amounts, pending days and year, all kept as strings. Rows are built either through the
 * eight-argument constructor or through the no-argument constructor followed by setters. Each
 * setter carries a CSVAnnotation.CSVSetter key, and toString lays the fields out as a
 * pipe-separated line.
 */
package com.sk.sms.model;

import com.sk.sms.annotations.CSVAnnotation;

public class OutstandingModel {
    /**
     * No constructor or setter in this class assigns this field, so it stays null unless set from
     * within the package.
     */
    String accountName;
    String AccountNo;
    String vouDate;
    String vouType;
    String vouNo;
    String totalAmount;
    String amountBalance;
    String pendingDays;
    String year;

    public OutstandingModel()
    {

    }

    /**
     * Takes every column except accountName, in the same order that toString prints them.
     */
    public OutstandingModel(String AccountNo,String vouDate,String vouType,String vouNo,String totalAmount,String amountBalance,String pendingDays,String year)
    {
        this.AccountNo = AccountNo;
        this.vouDate = vouDate;
        this.vouType = vouType;
        this.vouNo = vouNo;
        this.totalAmount = totalAmount;
        this.amountBalance = amountBalance;
        this.pendingDays = pendingDays;
        this.year = year;
    }

    public String getAccountNo() {
        return AccountNo;
    }

    @CSVAnnotation.CSVSetter(info = "ac_no")
    public void setAccountNo(String accountNo) {
        AccountNo = accountNo;
    }

    public String getVouDate() {
        return vouDate;
    }

    @CSVAnnotation.CSVSetter(info = "vou_date")
    public void setVouDate(String vouDate) {
        this.vouDate = vouDate;
    }

    public String getVouType() {
        return vouType;
    }

    @CSVAnnotation.CSVSetter(info = "vou_type")
    public void setVouType(String vouType) {
        this.vouType = vouType;
    }

    public String getVouNo() {
        return vouNo;
    }

    @CSVAnnotation.CSVSetter(info = "vou_no")
    public void setVouNo(String vouNo) {
        this.vouNo = vouNo;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    @CSVAnnotation.CSVSetter(info = "tot_amt")
    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getAmountBalance() {
        return amountBalance;
    }

    @CSVAnnotation.CSVSetter(info = "amt_bal")
    public void setAmountBalance(String amountBalance) {
        this.amountBalance = amountBalance;
    }

    public String getPendingDays() {
        return pendingDays;
    }

    @CSVAnnotation.CSVSetter(info = "pend_days")
    public void setPendingDays(String pendingDays) {
        this.pendingDays = pendingDays;
    }

    public String getYear() {
       return year;
    }

    /**
     * This key is the capitalised "Year", unlike the lowercase underscore-style keys on the other
     * setters.
     */
    @CSVAnnotation.CSVSetter(info = "Year")
    public void setYear(String year) {
        this.year = year;
    }

    /**
     * String concatenation prints a null field as "null". For example, a row with only AccountNo
     * "A1" set gives "     A1   |   null   |   ...", with the year last.
     */
    @Override
    public String toString() {
        return "     "+AccountNo+"   |   "+vouDate+"   |   "+vouType+"   |   "+vouNo+"   |   "+totalAmount+"   |   "+amountBalance+"   |   "+pendingDays+"   |   "+year+" ";
    }
}
