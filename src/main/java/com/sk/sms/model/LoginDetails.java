/*
 * Carries the signed-in user's profile as plain fields, each with a getter and setter, with no
 * validation or derived values. The party name, address and drug licence number are the ones the
 * distributor order service copies onto every row of its order file.
 */
package com.sk.sms.model;

/**
 * The signed-in user's details from CheckLogin, kept in SmsPreferences.
 */
public class LoginDetails
{
    private String email;
    private String fullName;
    private String role;
    private String cityId;
    private String userId;
    private String userName;
    /**
     * Starts as an empty string rather than null, so a LoginDetails built with the no-argument
     * constructor returns "" here while every other String field returns null.
     */
    private String screenIds = "";
    /**
     * Named only by this field and its getFlag/setFlag pair; nothing in these files reads it.
     */
    private boolean flag;
    private boolean isChange;
    private String partyName;
    private String partyAddress;
    private String drugLicNumber;

    /**
     * Leaves every String field null and both booleans false, except screenIds.
     */
    public LoginDetails()
    {
    }

    /**
     * Takes all twelve values in field order; ten of them are Strings in a row apart from the two
     * booleans, so swapping two String arguments compiles without error.
     */
    public LoginDetails(String email, String fullName, String role, String cityId, String userId, String userName,
                        String screenIds, boolean flag, boolean isChange, String partyName, String partyAddress,
                        String drugLicNumber)
    {
        this.email = email;
        this.fullName = fullName;
        this.role = role;
        this.cityId = cityId;
        this.userId = userId;
        this.userName = userName;
        this.screenIds = screenIds;
        this.flag = flag;
        this.isChange = isChange;
        this.partyName = partyName;
        this.partyAddress = partyAddress;
        this.drugLicNumber = drugLicNumber;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getFullName()
    {
        return fullName;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public String getRole()
    {
        return role;
    }

    public void setRole(String role)
    {
        this.role = role;
    }

    public String getCityId()
    {
        return cityId;
    }

    public void setCityId(String cityId)
    {
        this.cityId = cityId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getScreenIds()
    {
        return screenIds;
    }

    public void setScreenIds(String screenIds)
    {
        this.screenIds = screenIds;
    }

    public boolean getFlag()
    {
        return flag;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    /**
     * The getter is isChange and the setter setChange, so by JavaBeans naming the property is
     * "change", not "isChange".
     */
    public boolean isChange()
    {
        return isChange;
    }

    public void setChange(boolean isChange)
    {
        this.isChange = isChange;
    }

    public String getPartyName()
    {
        return partyName;
    }

    /**
     * The party name, address and drug licence number are written unchanged into the Party Name,
     * Address and Drug_lic_no columns of every order line.
     */
    public void setPartyName(String partyName)
    {
        this.partyName = partyName;
    }

    public String getPartyAddress()
    {
        return partyAddress;
    }

    public void setPartyAddress(String partyAddress)
    {
        this.partyAddress = partyAddress;
    }

    public String getDrugLicNumber()
    {
        return drugLicNumber;
    }

    public void setDrugLicNumber(String drugLicNumber)
    {
        this.drugLicNumber = drugLicNumber;
    }
}
