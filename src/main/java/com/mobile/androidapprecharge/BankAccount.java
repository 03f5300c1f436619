/*
 * Carries one bank record as plain strings. BankList fills only id and name for each bank, while
 * BankDetalisList fills id, bank, account type, account name, number, IFSC and branch, so which
 * fields are set depends on the screen that built the object.
 */
package com.mobile.androidapprecharge;

public class BankAccount {
    /**
     * Fields start null; a value the server left out arrives as an empty string from
     * XmlParser.getChildValue instead.
     */
    private String id, name, bank, accountType, accountName, accountNo, ifsc, branch;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }
}
