/*
 * Full listing detail adding contacts, visit count, description and picture entries;
 * getCompletePics turns those entries into usable links.
 */
package com.jalvero.rentparking.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/// 出租信息详情
public class RentBean extends SimpleRentBean {
    public String contacts;
    public String phone;
    public long userId;
    public long visitcount;
    public String desc;

    public List<String> pics;

    public List<String> completePics;
    // 完整图片，小图传入后，把它变为可以直接使用的链接地址
    @JSONField(serialize = false)
    public List<String> getCompletePics(){
        // Built once and kept in completePics, so later changes to pics are not picked up.
        if(completePics != null)
            return completePics;

        completePics = new ArrayList<>();
        if(pics == null || pics.isEmpty()){
            return completePics;
        }

        for(String iter : pics){
            // An entry already starting with http, https included, is kept; any other, such as
            // a.jpg, gets the fixed base address prepended.
            if(iter.startsWith("http")){
                completePics.add(iter);
            } else{
                String url = "http://pics.example/" + iter;
                completePics.add(url);
            }
        }

        return completePics;
    }
}
