/*
 * Serializable user record holding profile, contact and login fields, an update time and a list of
 * RentBean entries.
 */
package com.jalvero.rentparking.model;

import java.util.List;

public class UserBean extends BaseSerializable {

    public Long id;
    public String name;
    public String openid;
    public String nick;
    public String avatar;
    public int type;
    public String phone; //电话
    public String password; //密码
    public String contacts;
    public String assess;
    public long updatetime;
    public List<RentBean> rents;

}
