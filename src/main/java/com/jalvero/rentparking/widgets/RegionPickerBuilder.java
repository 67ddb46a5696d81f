/*
 * Builds and shows a two-level region picker, with parent regions in the first column and their
 * children in the second, from the local region tree. show() reads the tree on a TaskExecutor
 * thread through fillRegions and fillChildRegions and works out the preselected row pair. It can
 * put a "不限" entry at the front of both levels, then posts back to the UI thread to build an
 * OptionsPickerView. The chosen pair goes to OnRegionSelectedListener. setShowUnlimited belongs
 * before show, because the background task reads the flag only when it runs.
 */
package com.jalvero.rentparking.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.jalvero.rentparking.helper.TaskExecutor;
import com.jalvero.rentparking.model.PickerViewData;
import com.jalvero.rentparking.model.RegionBean;
import com.jalvero.rentparking.model.RegionBeanEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RegionPickerBuilder {

    /**
     * When true, each level gets a leading "不限" entry with id -1, shifting every real row down by
     * one.
     */
    boolean showUnlimited;

    /**
     * Returns this so it can be chained with show().
     */
    public RegionPickerBuilder setShowUnlimited(boolean showUnlimited) {
        this.showUnlimited = showUnlimited;
        return this;
    }

    public RegionPickerBuilder show(final Context context, final RegionBeanEx regionBean,
                                    final RegionBean selectedRegion,
                                    final OnRegionSelectedListener listener) {

        // A null root shows nothing and never calls the listener.
        if (regionBean == null) return this;

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // regions is the first column, and childRegions.get(i) is the second column for
                // regions.get(i), so the two lists must stay index-aligned.
                final List<PickerViewData> regions = new ArrayList<>();
                final List<List<PickerViewData>> childRegions = new ArrayList<>();
                // Both default to the first row when no region is selected or nothing matches.
                int regionsSelection = 0;
                int childRegionSelection = 0;

                try {
                    fillRegions(regionBean, regions);
                    fillChildRegions(regionBean, childRegions);

                    //获取当前所选的regionId以及在regions中的位置
                    if (selectedRegion != null) {
                        // Searches the grandchildren of regionBean by id, with i as the
                        // first-level index and j as the second-level index.
                        List<RegionBeanEx> regionBeans = regionBean.queryChilds();
                        out_for:
                        for (int i = 0; i < regionBeans.size(); i++) {
                            RegionBeanEx childRegion = regionBeans.get(i);
                            List<RegionBeanEx> subRegions = childRegion.queryChilds();
                            for (int j = 0; j < subRegions.size(); j++) {
                                RegionBeanEx childRegionTemp = subRegions.get(j);
                                if (selectedRegion.id == childRegionTemp.id) {
                                    // "不限", added in front below, moves both one row down.
                                    regionsSelection = showUnlimited ? i + 1 : i;
                                    childRegionSelection = showUnlimited ? j + 1 : j;
                                    break out_for;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A query failure is only printed; the task goes on with whatever entries were
                    // filled and the selections found so far.
                    e.printStackTrace();
                }

                // The same "不限" item is inserted at index 0 of regions and of every existing child
                // list. A new one-item child list goes at index 0 so the leading "不限" parent still
                // has a second column. With parents [A,B], regions becomes [不限,A,B] and
                // childRegions becomes [[不限],[不限,A1…],[不限,B1…]].
                if (showUnlimited) {
                    RegionBeanEx unlimitedRegion = new RegionBeanEx(-1L);
                    unlimitedRegion.name = "不限";
                    PickerViewData pickerViewData = new PickerViewData(unlimitedRegion);
                    regions.add(0, pickerViewData);
                    for (List<PickerViewData> areas : childRegions) {
                        areas.add(0, pickerViewData);
                    }
                    List<PickerViewData> otherRegions = new ArrayList<>();
                    otherRegions.add(pickerViewData);
                    childRegions.add(0, otherRegions);
                }

                // fillRegions adds a placeholder when there are no children, so this is empty only
                // if the first query failed before adding anything and the flag is off.
                if (regions.isEmpty()) return;

                // runOnUiThread needs an Activity, so any other context quietly shows nothing.
                if (!(context instanceof Activity)) return;

                final Activity activity = (Activity)context;
                // Copied into finals so the inner Runnable can capture them.
                final int regionsSelection2 = regionsSelection;
                final int childRegionSelection2 = childRegionSelection;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Activity may have closed while the background query ran, and then
                        // the dialog is skipped.
                        if (activity.isFinishing()) return;

                        OptionsPickerView picker = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                if (listener != null) {
                                    // options1 picks the first column and options2 indexes into
                                    // that row's child list, which relies on the index alignment
                                    // kept above.
                                    listener.onRegionSelected(regions.get(options1).getRegionBeanEx(),
                                            childRegions.get(options1).get(options2).getRegionBeanEx());
                                }
                            }
                        })
                                .setSelectOptions(regionsSelection2,
                                        childRegionSelection2,
                                        0).setSubmitText("确定")
                                .setCancelText("取消").build();

                        try {
                            picker.setPicker(regions, childRegions);
                            picker.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        });

        return this;
    }

    /**
     * Adds one picker item per child of parentRegion. A region with no children gets a single item
     * built from null, so every first-level row has at least one second-column entry.
     */
    private void fillRegions(RegionBeanEx parentRegion, List<PickerViewData> items) {
        List<RegionBeanEx> dbRegions = parentRegion.queryChilds();

        if (dbRegions.isEmpty()) { //表示最后一级为非区域名
            PickerViewData pickerViewData = new PickerViewData(null);
            items.add(pickerViewData);
        } else {

            // Only the children of the region with id 1 are reordered; other levels keep query
            // order.
            if (parentRegion.id == 1) {
                sortRegions(dbRegions);
            }

            for (int i = 0; i < dbRegions.size(); i++) {
                RegionBeanEx regionBeanEx = dbRegions.get(i);
                PickerViewData pickerViewData = new PickerViewData(regionBeanEx);
                items.add(pickerViewData);
            }
        }
    }

    /**
     * For each child of parentRegion, fillRegions builds that child's own list, giving one
     * second-column list per first-column row. Both methods query and sort the same way, so the
     * rows stay in the same order.
     */
    private void fillChildRegions(RegionBeanEx parentRegion, List<List<PickerViewData>> items) {
        List<RegionBeanEx> dbRegions = parentRegion.queryChilds();

        if (parentRegion.id == 1) {
            sortRegions(dbRegions);
        }

        for (int i = 0; i < dbRegions.size(); i++) {
            RegionBeanEx regionBeanEx = dbRegions.get(i);
            List<PickerViewData> pickerViewDataList = new ArrayList<>();
            fillRegions(regionBeanEx, pickerViewDataList);
            items.add(pickerViewDataList);
        }
    }

    /**
     * Sorts by code, then moves "abroad" and then "others" to the end, so "others" ends up last.
     * For example, codes [others, a, abroad, b] become [a, b, abroad, others].
     */
    private void sortRegions(List<RegionBeanEx> dbRegions) {
        try {
            Collections.sort(dbRegions, new Comparator<RegionBeanEx>() {
                @Override
                public int compare(RegionBeanEx o1, RegionBeanEx o2) {
                    // A null code throws here; the exception is only printed, and the move-to-end
                    // steps below still run.
                    return o1.code.compareTo(o2.code);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //将“国外”放到最后面
            for (int i = 0; i < dbRegions.size(); i++) {
                RegionBeanEx regionBeanEx = dbRegions.get(i);
                if (TextUtils.equals(regionBeanEx.code, "abroad")) {
                    // The loop breaks right after the move, so it never walks on through the
                    // shifted list.
                    dbRegions.remove(regionBeanEx);
                    dbRegions.add(regionBeanEx);
                    break;
                }
            }

            //将“其余”放到最后面
            for (int i = 0; i < dbRegions.size(); i++) {
                RegionBeanEx regionBeanEx = dbRegions.get(i);
                if (TextUtils.equals(regionBeanEx.code, "others")) {
                    dbRegions.remove(regionBeanEx);
                    dbRegions.add(regionBeanEx);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the first-column region and the second-column region; either may be the -1 "不限"
     * entry when setShowUnlimited(true) was used.
     */
    public interface OnRegionSelectedListener {
        void onRegionSelected(RegionBeanEx city, RegionBeanEx area);
    }
}
