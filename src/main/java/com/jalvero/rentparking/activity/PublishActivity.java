/*
 * Edits the fields of a parking rental listing and submits it, either as a new listing or as an
 * update to one loaded by the rent id in the launching intent. Each form row opens an input
 * dialog, picker or activity and writes its result both to the row's subtitle and to the shared
 * publishRequest bean, which is the single source of truth that validation, hashing and submission
 * read. The navigation bar's right button reads the description, runs validateRequest, then either
 * submits directly or first uploads newly picked images and submits from the upload callback. A
 * phone number different from the logged-in user's stored one sets codeRequired, which blocks
 * submission until the server accepts an SMS code. The 60-second resend countdown runs on a Timer
 * but updates views through runOnUiThread.
 */
package com.jalvero.rentparking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jalvero.rentparking.R;
import com.jalvero.rentparking.listener.StringCallback;
import com.jalvero.rentparking.adapter.DetailRollPagerViewAdapter;
import com.jalvero.rentparking.helper.CitySelector;
import com.jalvero.rentparking.helper.ImageUploader;
import com.jalvero.rentparking.helper.InputDialog;
import com.jalvero.rentparking.helper.Md5Util;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.helper.ResultCallback;
import com.jalvero.rentparking.helper.UserManager;
import com.jalvero.rentparking.model.BaseResult;
import com.jalvero.rentparking.model.LoginEvent;
import com.jalvero.rentparking.model.PublishRequestBean;
import com.jalvero.rentparking.model.PublishResultBean;
import com.jalvero.rentparking.model.PublishedChangedEvent;
import com.jalvero.rentparking.model.RegionBean;
import com.jalvero.rentparking.model.RegionBeanEx;
import com.jalvero.rentparking.model.RentBean;
import com.jalvero.rentparking.model.RentResult;
import com.jalvero.rentparking.model.UserInfoBean;
import com.jalvero.rentparking.widgets.NavigationBar;
import com.jalvero.rentparking.widgets.PublishItemView;
import com.jalvero.rentparking.widgets.RegionPickerBuilder;
import com.jalvero.rentparking.widgets.RentTimeDialog;
import com.jalvero.rentparking.widgets.SelectDialog;
import com.jude.rollviewpager.RollPagerView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class PublishActivity extends BaseActivity {

    /**
     * Form rows; each shows its current value as a subtitle that the click handlers below set.
     */
    PublishItemView coordinateItem, regionItem, locationItem, areaItem, priceItem, timeItem,
            titleItem, contactsItem, phoneItem, codeItem;
    EditText descInput;

    /**
     * Last picker result, handed back to the gallery via selectionMedia so earlier choices appear
     * preselected when it reopens.
     */
    List<LocalMedia> selectedMedia;
    /**
     * Local compressed file paths to upload on submit; null or empty means the existing pics in
     * publishRequest are sent unchanged.
     */
    List<String> picPaths;
    DetailRollPagerViewAdapter picAdapter;
    /**
     * City-level region, built lazily in pickRegion from CitySelector and reused by later picks;
     * its id becomes city_id.
     */
    RegionBeanEx region;
    /**
     * Progress dialog for one submission; it is nulled after each attempt so the next tap creates
     * a fresh one.
     */
    KProgressHUD progressHud;
    /**
     * Guards against a second submit while an upload or publish request is in flight; every path
     * that ends an attempt resets it.
     */
    boolean submitting = false;
    /**
     * Set once new images are picked, so an edit that only changes pictures is not rejected as
     * unchanged by the hash check.
     */
    boolean picsChanged = false;
    /**
     * Starts true so a new listing needs a verified code unless the phone matches the logged-in
     * user's stored phone.
     */
    boolean codeRequired = true;
    Timer countdownTimer;
    int countdown;

    /**
     * MD5 of publishRequest.toString() taken right after an existing rent is loaded; null for a
     * new listing, which disables the no-change check.
     */
    String lastRequestHash;
    PublishRequestBean publishRequest = new PublishRequestBean();

    /**
     * Second stage of submission when images were picked: the uploaded image URLs replace
     * publishRequest.pics before the publish call.
     */
    ImageUploader.UploadCallback picUploadCallback = new ImageUploader.UploadCallback() {
        @Override
        public void onSuccess(List<String> pics) {
            publishRequest.pics = pics;
            submitPublish(progressHud);
        }

        @Override
        public void onFailure() {
            // Failure ends the attempt here because submitPublish, whose onFinish normally does
            // this cleanup, is never reached.
            submitting = false;
            if (progressHud != null) {
                if (progressHud.isShowing()) {
                    progressHud.dismiss();
                }
                progressHud = null;
            }
            showToast("图片上传失败");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        initViews();
        // Runs after initViews because fillFromRent writes into the row views and picAdapter that
        // initViews looks up.
        loadRentForEdit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending upload and the resend countdown so neither keeps running and calls
        // back into this finished activity.
        ImageUploader.getInstance().cancel();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    private void initViews() {
        NavigationBar nbPublish = findViewById(R.id.nb_publish);
        coordinateItem = findViewById(R.id.piv_publish_coordinate);
        regionItem = findViewById(R.id.piv_publish_region);
        locationItem = findViewById(R.id.piv_publish_location);
        areaItem = findViewById(R.id.piv_publish_area);
        priceItem = findViewById(R.id.piv_publish_price);
        timeItem = findViewById(R.id.piv_publish_time);
        titleItem = findViewById(R.id.piv_publish_title);
        contactsItem = findViewById(R.id.piv_publish_contacts);
        phoneItem = findViewById(R.id.piv_publish_phone);
        codeItem = findViewById(R.id.piv_publish_code);
        descInput = findViewById(R.id.et_publish_des);

        RollPagerView rpvPic = findViewById(R.id.rpv_publish);
        picAdapter = new DetailRollPagerViewAdapter();
        rpvPic.setAdapter(picAdapter);

        View ivPublishPics = findViewById(R.id.iv_publish_pics);
        ivPublishPics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image-only gallery of up to 9 pictures without a camera entry; compress(true) is
                // what makes getCompressPath usable in onPicsSelected, and the result arrives in
                // onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(PublishActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .isCamera(false)
                        .compress(true)
                        .selectionMedia(selectedMedia)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        coordinateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCoordinatePicker();
            }
        });

        regionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickRegion(regionItem);
            }
        });

        locationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location needs at least 2 characters; the dialog limits input to 12.
                InputDialog.showInputDialog(PublishActivity.this, "请输入地段(详细地址)", 12, InputType.TYPE_CLASS_TEXT, new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        if (text.length() < 2) {
                            showToast("输入字符数过少");
                        } else {
                            locationItem.setSubTitle(text);
                            publishRequest.location = text;
                        }
                    }
                });
            }
        });

        areaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.valueOf throws on empty or non-numeric text, which lands in the catch
                // and shows an error toast; the 5-character limit keeps the value within int
                // range, up to 99999.
                InputDialog.showInputDialog(PublishActivity.this, "请输入面积", 5, InputType.TYPE_CLASS_NUMBER, new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        try {
                            int area = Integer.valueOf(text);
                            areaItem.setSubTitle(String.valueOf(area));
                            publishRequest.area = area;
                        } catch (Exception e) {
                            showToast("请输入正确数字");
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        priceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same parsing and limits as the area row; zero is accepted here but later
                // rejected by validateRequest.
                InputDialog.showInputDialog(PublishActivity.this, "请输入租金", 5, InputType.TYPE_CLASS_NUMBER, new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        try {
                            int price = Integer.valueOf(text);
                            priceItem.setSubTitle(String.valueOf(price));
                            publishRequest.price = price;
                        } catch (Exception e) {
                            showToast("请输入正确数字");
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        timeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RentTimeDialog rentDialog = new RentTimeDialog(v.getContext());
                rentDialog.setOnItemClickListener(new SelectDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(SelectDialog dialog, View view) {
                        if (view.getId() == R.id.iv_dialog_rent_close) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            // [0] weekday daytime, [1] weekend daytime, [2] weekday night, [3] weekend night
                            boolean[] timeRes = ((RentTimeDialog) dialog).getSelectedPeriods();
                            if (timeRes[0] && timeRes[1] && timeRes[2] && timeRes[3]) {
                                publishRequest.tentweek = "每天";
                                publishRequest.renttime = "0:00~24:00";
                            } else {
                                if ((timeRes[0] || timeRes[2]) &&
                                        (timeRes[1] || timeRes[3])) {
                                    publishRequest.tentweek = "每天";
                                } else if ((timeRes[0] || timeRes[2])) {
                                    publishRequest.tentweek = "工作日";
                                } else if ((timeRes[1] || timeRes[3])) {
                                    publishRequest.tentweek = "双休日";
                                }

                                if ((timeRes[0] || timeRes[1]) &&
                                        (timeRes[2] || timeRes[3])) {
                                    publishRequest.renttime = "0:00~24:00";
                                } else if ((timeRes[0] || timeRes[1])) {
                                    publishRequest.renttime = "8:00~18:00";
                                } else if ((timeRes[2] || timeRes[3])) {
                                    publishRequest.renttime = "18:00~次日8:00";
                                }
                            }
                            timeItem.setSubTitle(publishRequest.tentweek + "  " + publishRequest.renttime);
                        }
                    }
                });
                // The dialog is built first, but it is not shown once the activity is finishing,
                // because a window can't be attached then.
                if (isFinishing()) return;
                rentDialog.show();
            }
        });

        phoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A valid number equal to the stored user's phone needs no SMS code; any other
                // valid number turns the code row on. An invalid number, or any exception inside
                // such as from the user lookup, falls through to the error toast and leaves the
                // previous phone in place.
                InputDialog.showInputDialog(PublishActivity.this, "请输入手机号码", 32, InputType.TYPE_CLASS_NUMBER, new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        try {
                            boolean matched = isMobilePhone(text);
                            if (matched) {
                                String oriPhone = UserManager.getInstance().getUserInfo().phone;
                                if (TextUtils.equals(oriPhone, text)) {
                                    codeRequired = false;
                                    hideVerifyCodeButton();
                                } else {
                                    codeRequired = true;
                                    showVerifyCodeButton();
                                }

                                phoneItem.setSubTitle(text);
                                publishRequest.phone = text;
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showToast("请输入正确手机号码");
                    }
                });
            }
        });

        titleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.showInputDialog(PublishActivity.this, "请输入标题", 32, InputType.TYPE_CLASS_TEXT, new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        if (text.length() < 2) {
                            showToast("输入字符数过少");
                        } else {
                            titleItem.setSubTitle(text);
                            publishRequest.title = text;
                        }
                    }
                });
            }
        });

        contactsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.showInputDialog(PublishActivity.this, "请输入联系人", 12, InputType.TYPE_CLASS_TEXT, new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        if (text.length() < 1) {
                            showToast("输入字符数过少");
                        } else {
                            contactsItem.setSubTitle(text);
                            publishRequest.contacts = text;
                        }
                    }
                });
            }
        });

        codeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering a code immediately sends it with the phone row's subtitle to the
                // server; submitVerifyCode decides codeRequired.
                InputDialog.showInputDialog(PublishActivity.this, "请输验证码", 12, InputType.TYPE_CLASS_NUMBER, new InputDialog.InputCallback() {
                    @Override
                    public void onInput(String text) {
                        if (text.length() < 1) {
                            showToast("输入字符数过少");
                        } else {
                            codeItem.setSubTitle(text);
                            submitVerifyCode(phoneItem.getSubTitle(), codeItem.getSubTitle());
                        }
                    }
                });
            }
        });

        nbPublish.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is the only field read at submit time instead of through a
                // dialog, so it must be copied before validation and hashing see the request.
                publishRequest.desc = descInput.getText().toString();

                // Validation runs before the in-flight check, so an invalid form still gets its
                // toast even while a request is pending.
                if (!validateRequest(publishRequest)) return;
                if (submitting) return;
                submitting = true;
                if (progressHud == null && !isFinishing()) {
                    // Cancellable with no dim; it is passed into submitPublish, which dismisses it
                    // in onFinish.
                    progressHud = KProgressHUD.create(PublishActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel("正在提交...")
                            .setCancellable(true)
                            .setAnimationSpeed(1)
                            .setDimAmount(0.0f)
                            .show();
                }

                // Without newly picked images the request goes straight to the server with
                // whatever pics it already has, which for an edit are the listing's existing URLs.
                if (picPaths == null || picPaths.isEmpty()) {
                    submitPublish(progressHud);
                } else {
                    ImageUploader.getInstance().upload(PublishActivity.this, picPaths, picUploadCallback);
                }
            }
        });

        // Prefills phone and contact from the logged-in user and skips verification for that
        // phone; contacts are only prefilled when a phone exists.
        if (UserManager.getInstance().isLoggedIn()) {
            UserInfoBean user = UserManager.getInstance().getUserInfo();

            String phone = user.phone;
            if (!TextUtils.isEmpty(phone)) {
                phoneItem.setSubTitle(phone);
                codeRequired = false;
                publishRequest.phone = phone;
                hideVerifyCodeButton();

                String contact = user.contacts;
                if (!TextUtils.isEmpty(contact)) {
                    contactsItem.setSubTitle(contact);
                    publishRequest.contacts = contact;
                }
            }
        }
    }

    /**
     * The regex needs exactly 11 digits whose first three fall in the listed prefix groups, then 8
     * more digits. For example, 13812345678 matches through the 13[0-9] branch, while 14412345678
     * fails because 14 must be followed by 5, 7 or 9.
     */
    private static boolean isMobilePhone(String phone) {
        if (TextUtils.isEmpty(phone)) return false;
        String regex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$";
        return phone.matches(regex);
    }

    private void submitPublish(final KProgressHUD hud) {
        // onResult handles a parsed server reply, and onFinish runs at the end of the call, so the
        // submitting flag and progress dialog are reset whether or not the publish succeeded.
        RentApi.publish(this, publishRequest, new ResultCallback<PublishResultBean>(PublishResultBean.class) {
            @Override
            public void onResult(PublishResultBean publishResult) {
                if (publishResult.isSuccess()) {
                    showToast("发布成功");
                    // RESULT_OK lets the caller react, and the PublishedChangedEvent tells other
                    // EventBus subscribers that the user's published listings changed.
                    setResult(RESULT_OK);
                    EventBus.getDefault().post(new PublishedChangedEvent());

                    UserInfoBean oriUser = UserManager.getInstance().getUserInfo();
                    // When this condition holds, the stored user info is fetched again and a
                    // LoginEvent is broadcast before the activity finishes; otherwise it finishes
                    // right away.
                    if (!TextUtils.equals(oriUser.phone, publishRequest.phone) &&
                            !TextUtils.equals(oriUser.contacts, publishRequest.contacts)) {
                        RentApi.getUserInfo(PublishActivity.this, new ResultCallback<UserInfoBean>(UserInfoBean.class) {
                            @Override
                            public void onResult(UserInfoBean userInfo) {
                                UserManager.getInstance().saveUserInfo(userInfo);
                                EventBus.getDefault().post(new LoginEvent(userInfo));
                                finish();
                            }
                        });
                    } else {
                        finish();
                    }

                    // Analytics event recorded only for a successful publish.
                    MobclickAgent.onEvent(PublishActivity.this, "um_event_publish");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                submitting = false;
                if (hud != null && hud.isShowing()) hud.dismiss();
                progressHud = null;
            }
        });
    }

    private void loadRentForEdit() {
        // A rent id of 0, the default when the extra is absent, means a new listing, so nothing is
        // loaded.
        Long rentId = getIntent().getLongExtra("rent_id_key", 0L);
        if (rentId == 0) return;
        // Both the cached copy and the network reply fill the form, so the form can be filled
        // twice, first from cache and then with fresh data that overwrites it.
        RentApi.getDetail(this, rentId, true, new ResultCallback<RentResult>(RentResult.class) {
            @Override
            public void onCacheSuccess(Response<RentResult> response) {
                super.onCacheSuccess(response);
                RentBean rentBean = response.body().rent;
                fillFromRent(rentBean);
            }

            @Override
            public void onResult(RentResult rentResult) {
                // A failed network reply leaves whatever the cache already filled in.
                if (!rentResult.isSuccess()) return;
                RentBean rentBean = rentResult.rent;
                fillFromRent(rentBean);
            }
        });
    }

    /**
     * Copies the listing into publishRequest and the row views; the order matters because the hash
     * at the end must cover every request field the user could change.
     */
    private void fillFromRent(RentBean rentBean) {
        if (rentBean == null) return;
        publishRequest.id = rentBean.id;
        publishRequest.location = rentBean.location;
        // The cast keeps only the integer part of the listing's area.
        publishRequest.area = (int) rentBean.area;
        publishRequest.price = rentBean.price1;

        // A listing without hours is treated as available every day, all day; a missing day label
        // alone also defaults to every day.
        if (TextUtils.isEmpty(rentBean.renttime)) {
            publishRequest.tentweek = "每天";
            publishRequest.renttime = "0:00~24:00";
        } else {
            publishRequest.tentweek = TextUtils.isEmpty(rentBean.tentweek) ? "每天" : rentBean.tentweek;
            publishRequest.renttime = rentBean.renttime;
        }

        publishRequest.phone = rentBean.phone;
        publishRequest.title = rentBean.title;
        publishRequest.contacts = rentBean.contacts;
        publishRequest.desc = rentBean.desc;
        publishRequest.region_id = rentBean.region_id;
        publishRequest.city_id = rentBean.city_id;
        publishRequest.pics = rentBean.getCompletePics();
        // Stored as "longitude,latitude", the same order that openCoordinatePicker splits and
        // onActivityResult writes.
        publishRequest.coordinate = rentBean.longitude + "," + rentBean.latitude;

        // Baseline for validateRequest: if the request's toString hashes to this again and no
        // images were picked, resubmission is refused.
        lastRequestHash = Md5Util.md5(publishRequest.toString());

        RegionBean region = rentBean.getRegion();
        if (region != null) {
            // The name callback's thread isn't assumed, so the subtitle update is posted to the UI
            // thread.
            region.getNameStr(2, new StringCallback() {
                @Override
                public void accept(final String name) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regionItem.setSubTitle(name);
                        }
                    });
                }
            });
        }
        locationItem.setSubTitle(rentBean.location);
        areaItem.setSubTitle(rentBean.area + "");
        priceItem.setSubTitle(rentBean.price1 + "");

        timeItem.setSubTitle(publishRequest.tentweek + "  " + publishRequest.renttime);
        titleItem.setSubTitle(rentBean.title);
        contactsItem.setSubTitle(rentBean.contacts);
        phoneItem.setSubTitle(rentBean.phone);
        descInput.setText(rentBean.desc);

        // A listing that already has a phone is treated as verified, so the code row is hidden.
        if (!TextUtils.isEmpty(rentBean.phone)) {
            hideVerifyCodeButton();
            codeRequired = false;
        }

        picAdapter.setImageUrls(publishRequest.pics);
        picAdapter.notifyDataSetChanged();
    }

    private void openCoordinatePicker() {
        Intent intent = new Intent(this, PickCoordinateActivity.class);
        String coordinate = publishRequest.coordinate;
        if (!TextUtils.isEmpty(coordinate)) {
            try {
                // Passes the current point so the picker can start there; a malformed value such
                // as one without a comma throws, is caught, and the picker opens without a start
                // point.
                String[] lngLat = coordinate.split(",");
                String lng = lngLat[0];
                String lat = lngLat[1];
                intent.putExtra("original_lng", Double.valueOf(lng));
                intent.putExtra("original_lat", Double.valueOf(lat));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Request code 100 is matched in onActivityResult to read the picked point.
        startActivityForResult(intent, 100);
    }

    private void pickRegion(final PublishItemView preView) {
        // The first pick seeds the city from CitySelector; later picks reuse the same object.
        if (region == null) {
            RegionBean first = CitySelector.getSelectedRegion();
            region = new RegionBeanEx(first);
        }
        new RegionPickerBuilder().show(this, region, null, new RegionPickerBuilder.OnRegionSelectedListener() {
            @Override
            public void onRegionSelected(RegionBeanEx first, RegionBeanEx second) {
                // Builds the label as city, first level and optional second level, separated by
                // spaces. The local String shadows the region field, which is why city_id is read
                // through PublishActivity.this. When a second level exists, its id becomes
                // region_id.
                String region = CitySelector.getSelectedRegion().name + " " + first.getName();
                if (second != null) {
                    region += " " + second.getName();
                    first = second;
                }
                preView.setSubTitle(region);
                if (first != null) {
                    publishRequest.region_id = first.id;
                    publishRequest.city_id = PublishActivity.this.region.id;
                }
            }
        });
    }


    /**
     * Shows the send-code button on the phone row and reveals the code row.
     */
    private void showVerifyCodeButton() {
        phoneItem.setBtnText("获取验证码");
        phoneItem.setOnBtnClickListener(codeClickListener);
        codeItem.setVisibility(View.VISIBLE);
        ScrollView svPublish = findViewById(R.id.sv_publish);
        // The offset overshoots the content on purpose; the ScrollView clamps it to its maximum
        // scroll, bringing the newly shown code row into view.
        svPublish.scrollTo(0, svPublish.getBottom() + 20000);
    }


    private void hideVerifyCodeButton() {
        phoneItem.setBtnText(null);
        codeItem.setVisibility(View.GONE);
    }

    View.OnClickListener codeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the phone row's subtitle, so this sends to the last number the phone dialog
            // accepted or the prefilled one.
            String input = phoneItem.getSubTitle();

            boolean isMobileFormat = isMobileFormat(input);
            // Accepts either an 11-digit mobile number or a landline number, with or without an
            // area code.
            if (isMobileFormat || isValidPhone(input)) {
                sendVerifyCode(input);
            } else {
                showToast("请输入正确的手机号码");
            }
        }
    };

    /**
     * Only a success reply starts the resend countdown; a server rejection and a transport error
     * each show their own toast.
     */
    public void sendVerifyCode(String phone) {
        MobclickAgent.onEvent(this, "um_event_send_code");
        RentApi.getVerificationCode(this, phone, new ResultCallback<BaseResult>(BaseResult.class) {
            @Override
            public void onResult(BaseResult baseResult) {
                if (baseResult.isSuccess()) {
                    Log.i("PublishActivity", "发送验证码成功");
                    startCountdown();
                } else {
                    Log.e("PublishActivity", "发送验证码失败");
                    showToast("发送验证码失败");
                }
            }

            @Override
            public void onError(Response<BaseResult> response) {
                super.onError(response);
                Log.e("PublishActivity", "验证码未发送成功");
                showToast("验证码未发送成功");
            }
        });
    }

    /**
     * The server's verdict sets codeRequired: success clears it, and a rejection or a transport
     * error sets it again, so a wrong code entered after a correct one blocks submission. The
     * server's own error message is shown when present.
     */
    public void submitVerifyCode(String phone, String code) {
        RentApi.submitVerificationCode(this, phone, code, new ResultCallback<BaseResult>(BaseResult.class) {
            @Override
            public void onResult(BaseResult baseResult) {
                if (baseResult.isSuccess()) {
                    Log.i("PublishActivity", "验证码正确");
                    showToast("验证码正确");
                    codeRequired = false;
                    MobclickAgent.onEvent(PublishActivity.this, "um_event_code_correct");
                } else {
                    Log.e("PublishActivity", "submitVerificationCode response:" + baseResult);
                    String errorMsg = "验证码错误";
                    if (!TextUtils.isEmpty(baseResult.errorMsg)) errorMsg = baseResult.errorMsg;
                    Log.e("PublishActivity", "" + errorMsg);
                    showToast(errorMsg);
                    codeRequired = true;
                }
            }

            @Override
            public void onError(Response<BaseResult> response) {
                super.onError(response);
                Log.e("PublishActivity", "验证码提交失败");
                showToast("验证码提交失败");
                codeRequired = true;
            }
        });
    }

    /**
     * Removes the click listener first so the code can't be re-requested during the countdown, and
     * cancels any earlier timer so two don't tick at once.
     */
    private void startCountdown() {
        phoneItem.setOnBtnClickListener(null);
        countdown = 60;
        if (countdownTimer != null) countdownTimer.cancel();
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks start at once and repeat every 1000 ms: the first shows 60, the
                        // post-decrement counts down to 1, and the next tick after that restores
                        // the button and listener and stops the timer, about 60 seconds in all.
                        // The counter is only touched on the UI thread.
                        if (countdown > 0) {
                            phoneItem.setBtnText((countdown--) + "秒后可重发");
                        } else {
                            phoneItem.setBtnText("获取验证码");
                            phoneItem.setOnBtnClickListener(codeClickListener);
                            countdownTimer.cancel();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or failed results are ignored for both the gallery and the coordinate picker.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                selectedMedia = PictureSelector.obtainMultipleResult(data);
                onPicsSelected(selectedMedia);
                picsChanged = true;
            } else if (requestCode == 100) {
                // -200 lies outside any valid latitude or longitude, so it marks a missing extra;
                // the coordinate is updated only when both values came back.
                double lat = data.getDoubleExtra("pick_lat", -200);
                double lng = data.getDoubleExtra("pick_lng", -200);
                String address = data.getStringExtra("pick_addr");
                String pois = data.getStringExtra("pick_pois");
                if (address == null) address = "";
                if (pois == null) pois = "";

                if (lat > -200 && lng > -200) {
                    publishRequest.coordinate = lng + "," + lat;
                }
                if (!TextUtils.isEmpty(address)) {
                    coordinateItem.setSubTitle(address);
                }

                // The address and the point-of-interest text are concatenated with no separator;
                // when either is present, the result overwrites the typed location.
                String loc = address + pois;
                if (!TextUtils.isEmpty(loc)) {
                    locationItem.setSubTitle(loc);
                    publishRequest.location = loc;
                }
            }
        }
    }

    private void onPicsSelected(List<LocalMedia> medias) {
        if (medias == null) return;
        List<String> picUrls = new ArrayList<>();
        picPaths = new ArrayList<>();
        for (LocalMedia selected : medias) {
            String picPath = selected.getCompressPath();
            picPaths.add(picPath);
            picUrls.add("file://" + picPath);
        }
        picAdapter.setImageUrls(picUrls);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast; the
     * unchanged-edit check comes first, and the phone-verification check comes last.
     */
    private boolean validateRequest(PublishRequestBean request) {
        if (!picsChanged && !TextUtils.isEmpty(lastRequestHash) &&
                lastRequestHash.equals(Md5Util.md5(request.toString()))) {
            showToast("未作任何更改，不必重新发布");
            return false;
        }
        // Only a region pick sets region_id, so a new listing can't pass without using the region
        // picker.
        if (request.region_id == null) {
            showToast("请选择区域");
            return false;
        }
        if (TextUtils.isEmpty(request.location)) {
            showToast("请输入地段");
            return false;
        }
        if (request.area <= 0) {
            showToast("请输入面积");
            return false;
        }
        if (request.price <= 0) {
            showToast("请输租金");
            return false;
        }
        if (TextUtils.isEmpty(request.title)) {
            showToast("请输入标题");
            return false;
        }
        if (TextUtils.isEmpty(request.contacts)) {
            showToast("请输入联系人");
            return false;
        }
        if (TextUtils.isEmpty(request.phone)) {
            showToast("请输入手机号");
            return false;
        }
        if (codeRequired) {
            showToast("请获取并输入正确验证码");
            return false;
        }
        return true;
    }


    /**
     * Posts to the UI thread so it can be called from network and upload callbacks whatever thread
     * they run on.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PublishActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs 11 digits starting with 1 and then one of the characters listed in the class; it is
     * looser than isMobilePhone's per-prefix rules.
     */
    private static boolean isMobileFormat(String phone) {
        // 验证手机号
        Pattern pattern = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * Landline check chosen by length: longer than 9 characters needs the area-code form,
     * otherwise the bare form. For example, 010-12345678 has 12 characters and matches 0, 1, one
     * more digit, a hyphen and 8 digits, while 1234567 has 7 characters and matches a non-zero
     * digit followed by 6 digits.
     */
    public static boolean isValidPhone(String phone) {
        boolean isValidPhone;
        Pattern withAreaCode;
        Pattern withoutAreaCode;
        //验证固定
        withAreaCode = Pattern.compile("^[0][1-9][0-9]{1,2}-[0-9]{5,10}$");

        withoutAreaCode = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");

        if (phone.length() > 9) {
            isValidPhone = withAreaCode.matcher(phone).matches();
        } else {
            isValidPhone = withoutAreaCode.matcher(phone).matches();
        }
        return isValidPhone;
    }

}
