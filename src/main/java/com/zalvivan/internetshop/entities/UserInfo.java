/*
 * Holds user profile values as public strings, each tagged with a JsonField key; the keys match
 * the field names except reg_date for regDate and user_info for userInfo.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.utils.annotations.JsonField;

public class UserInfo
{
    @JsonField(key = "name")
    public String name;
    @JsonField(key = "user_info")
    public String userInfo;
    @JsonField(key = "login")
    public String login;
    @JsonField(key = "address")
    public String address;
    @JsonField(key = "postcode")
    public String postcode;
    @JsonField(key = "phone")
    public String phone;
    @JsonField(key = "reg_date")
    public String regDate;
    @JsonField(key = "lastlogin")
    public String lastlogin;
}
