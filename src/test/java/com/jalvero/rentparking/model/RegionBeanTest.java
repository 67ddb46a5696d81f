package com.jalvero.rentparking.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jalvero.rentparking.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionBeanTest {

    /** encode hides name and code, decode (once only) brings them back; the local table holds them encoded. */
    @Test
    public void encodeDecodeRoundTrip() {
        RegionBean bean = new RegionBean(99L, "测试区", "440399", 7L).encode();
        assertNotEquals("测试区", bean.name);
        assertNotEquals("440399", bean.code);
        RegionBean copy = new RegionBean(99L, bean.name, bean.code, 7L);
        assertEquals("测试区|440399", copy.decode().name + "|" + copy.decode().code);

        RegionBean stored = App.getInstance().getDaoSession().getRegionBeanDao().load(14L);
        assertEquals(new RegionBean(14L, "福田区", null, 7L).encode().name, stored.name);
        assertEquals("福田区", stored.decode().name);
    }

    /** getNameStr(level) joins the names from the root side, at most level of them. */
    @Test
    public void namePathByLevel() {
        RegionBean futian = App.getInstance().getDaoSession().getRegionBeanDao().load(14L).decode();
        assertEquals("", futian.getNameStr(0));
        assertEquals("福田区", futian.getNameStr(1));
        assertEquals("深圳市福田区", futian.getNameStr(2));
        assertEquals("中国广东省深圳市福田区", futian.getNameStr(9));
    }
}
