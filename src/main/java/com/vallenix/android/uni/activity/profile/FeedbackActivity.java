/*
 * Lets the user write feedback text, attach up to four screenshots and a contact, and submit them
 * through FeedbackApi. Each picked image becomes a view in imageContainer owned by
 * UploadImageManager, which starts uploading it at once; the manager's delegate disables the
 * submit button while any upload runs. A receiver registered in onCreate and unregistered in
 * onDestroy retries failed uploads when the network comes back. Pressing back with text or images
 * shows a warning dialog, and a click on that dialog arrives as a DIALOG_BUTTON_CLICKED broadcast
 * that finishes the activity.
 */
package com.vallenix.android.uni.activity.profile;

import static com.vallenix.android.uni.ui.image.UploadImageManager.imageWidth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.fragment.dialog.FbAlertDialogFragment;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.ui.TouchScrollView;
import com.vallenix.android.common.ui.TouchScrollView.TouchScrollViewDelegate;
import com.vallenix.android.common.util.MiscUtils;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.addon.ImageGalleryActivity.ImageGalleryData;
import com.vallenix.android.uni.activity.addon.ImageGalleryActivity.ImageGalleryItem;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.FeedbackApi;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.constant.RequestConst;
import com.vallenix.android.uni.ui.image.UploadImageManager;
import com.vallenix.android.uni.ui.image.UploadImageManager.UploadImageManagerDelegate;
import com.vallenix.android.uni.ui.image.UploadImageView;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.android.uni.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends BaseActivity {

    /**
     * Checked against the child count of imageContainer, so every image view there counts, whether
     * it is uploading, failed or done.
     */
    private final static int MAX_IMAGE_COUNT = 4;
    /**
     * Compared with the trimmed length at submit, so 498 characters followed by five spaces still
     * passes.
     */
    private final static int MAX_TEXT_COUNT = 500;

    @ViewId(R.id.view_touch_scroll)
    private TouchScrollView scrollView;

    @ViewId(R.id.edit_feedback)
    private EditText feedbackView;

    @ViewId(R.id.btn_select_photo)
    private TextView selectPhotoView;

    @ViewId(R.id.container_image)
    private LinearLayout imageContainer;

    @ViewId(R.id.edit_contact)
    private EditText contactView;

    @ViewId(R.id.btn_feedback)
    private Button feedbackBtn;

    /**
     * Returns true when the touch's raw screen point lies inside the feedback field, edges
     * included. The bounds are re-read on each call, so they follow scrolling. With the field at
     * (20,300) and size 600x200, a touch at (620,500) is inside and one at (621,500) is not.
     */
    private TouchScrollViewDelegate touchScrollViewDelegate = new TouchScrollViewDelegate() {
        @Override
        public boolean needNotIntercept(MotionEvent ev) {
            feedbackView.getLocationOnScreen(handlerLocation);
            return ev.getRawX() >= handlerLocation[0]
                    && ev.getRawX() <= handlerLocation[0] + feedbackView.getWidth()
                    && ev.getRawY() >= handlerLocation[1]
                    && ev.getRawY() <= handlerLocation[1] + feedbackView.getHeight();
        }
    };

    /**
     * Reused buffer for getLocationOnScreen, with x at index 0 and y at index 1. It is only read
     * when a touch arrives, so declaring it after the delegate is harmless.
     */
    private int[] handlerLocation = new int[2];
    private UploadImageManager imageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses scrollView, so this has to come after super.onCreate.
        touchScrollViewDelegate.delegate(scrollView);

        imageManager = new UploadImageManager(this, imageContainer, ApeUrl.getImageUrl());
        // The delegate is attached before any upload can start, so the first upload already
        // updates the button.
        imageManagerDelegate.delegate(imageManager);

        selectPhotoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //友盟统计
                MobclickAgent.onEvent(getActivity(), "problem_add picture");
                // The limit check comes first, so an over-limit tap only shows the toast and
                // neither logs nor opens the picker.
                if (checkAddPhotoEnable()) {
                    getStatistics().logButtonClick("问题反馈页", "添加截图");
                    ActivityUtils.toSelectPhoto(FeedbackActivity.this);
                }
            }
        });

        feedbackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //友盟统计
                MobclickAgent.onEvent(getActivity(), "problem_submit");
                String feedback = feedbackView.getText().toString();

                // Joins the image ids in manager order with commas, so ids 7 and 9 give "7,9".
                // With no images the string is empty.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < imageManager.size(); i++) {
                    if (i != 0) {
                        builder.append(",");
                    }
                    builder.append(imageManager.getImage(i).getImageId());
                }
                String imageIds = builder.toString();

                String contact = contactView.getText().toString();
                // When checkMagic returns true, no branch runs, and nothing is sent or shown.
                if (StringUtils.isBlank(feedback)) {
                    UIUtils.toast(R.string.tip_feedback_empty);
                } else if (feedback.trim().length() > MAX_TEXT_COUNT) {
                    UIUtils.toast(getString(R.string.tip_feedback_content_too_long, MAX_TEXT_COUNT));
                } else if (!MiscUtils.checkMagic(feedback)) {
                    // The course set id and the version name are sent as pid and protocal.
                    int pid = AppConfig.getInstance().getCourseSetId();
                    String protocal = AppConfig.getInstance().getVersionName();
                    // SubmitFeedbackDialog is shown while the call runs. Success toasts and closes
                    // the screen; failure only toasts, so the typed content stays for a retry.
                    new FeedbackApi(feedback, imageIds, contact, pid, protocal) {
                        @Override
                        protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
                            return SubmitFeedbackDialog.class;
                        }

                        @Override
                        public void onSuccess(Void result) {
                            UIUtils.toast(R.string.tip_feedback_submit_done);
                            FeedbackActivity.this.finish();
                        }

                        @Override
                        public void onFailed(ApiException e) {
                            UIUtils.toast(R.string.submit_failed);
                        }
                    }.call(getActivity());
                }
            }

        });

        // Paired with unregisterReceiver in onDestroy.
        registerNetworkStateChangerReceiver();
    }

    /*
     * 提交反馈中提示
     */
    public static class SubmitFeedbackDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getResources().getString(R.string.submitting);
        }
    }

    private BroadcastReceiver networkStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the Wi-Fi network-state action is handled, and failed uploads are retried only
            // when a network is reported available.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) { // 网络状态改变
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    imageManager.reUploadFailedImages();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkStateChangedReceiver);
    }

    private void registerNetworkStateChangerReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkStateChangedReceiver, iFilter);
    }

    private boolean checkAddPhotoEnable() {
        boolean enable = imageContainer.getChildCount() < MAX_IMAGE_COUNT;
        if (!enable) {
            UIUtils.toast(getString(R.string.tip_feedback_image_too_many, MAX_IMAGE_COUNT));
        }
        return enable;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // Results that are not OK skip straight to super.
        if (resultCode == RESULT_OK) {
            // 10: 选择照片返回，11: 图片浏览返回
            if (requestCode == RequestConst.SELECT_PHOTO) {
                // The picked Uri is added as a new view and its upload starts immediately.
                UploadImageView view = addImageViewByUri(data.getData());
                imageManager.uploadImage(view);
            } else if (requestCode == RequestConst.VIEW_IMAGE_GALLERY) {
                ImageGalleryData imgData;
                try {
                    // The gallery returns its images as JSON under "image_gallery_data". A parse
                    // failure is swallowed, and the current images stay unchanged.
                    imgData = JsonMapper.parseJsonObject(
                            data.getStringExtra("image_gallery_data"),
                            ImageGalleryData.class);
                    renderImages(imgData);
                } catch (JsonException e) {
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private UploadImageView addImageViewByUri(Uri uri) {
        // Builds a square view of imageWidth() and decodes the image at twice that size, so 100
        // gives a 100x100 view rendered from a 200x200 bitmap.
        int size = imageWidth();
        UploadImageView imageView = imageManager.newImageView(size, size);
        imageView.renderWithUri(uri.toString(), size * 2, size * 2);
        return imageView;
    }

    private void renderImages(ImageGalleryData data) {
        // Clearing before re-adding makes the gallery result replace the list. These views are
        // rendered from data and are not passed to uploadImage.
        imageManager.clear();
        for (int i = 0; i < data.getCount(); i++) {
            addImageViewByData(data.getItem(i));
        }
    }

    private UploadImageView addImageViewByData(ImageGalleryItem data) {
        int size = imageWidth();
        UploadImageView imageView = imageManager.newImageView(size, size);
        // Rendered at the view size itself, unlike the Uri path, which doubles it.
        imageView.render(data, size, size);
        return imageView;
    }

    // 对话框按钮点击的广播监听
    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Subscribes this activity to dialog button clicks on top of the base configuration.
        return super.onCreateBroadcastConfig()
                .addConfig("DIALOG_BUTTON_CLICKED",
                        this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        if (intent.getAction().equals("DIALOG_BUTTON_CLICKED")) {
            DialogButtonClickIntent buttonClickIntent = new DialogButtonClickIntent(intent);
            // Only clicks from the exit warning dialog finish the screen; every other broadcast
            // falls through to super.
            if (buttonClickIntent.match(getActivity(), FeedbackExitWarningDialog.class)) {
                finish();
                return;
            }
        }
        super.onBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Leaving directly is allowed only when there is nothing to lose.
        if (hasContent()) {
            mContextDelegate.showDialog(FeedbackExitWarningDialog.class);
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasContent() {
        // The contact field is not considered, so a contact alone does not trigger the warning.
        return StringUtils.isNotBlank(feedbackView.getText().toString())
                || imageContainer.getChildCount() > 0;
    }

    /**
     * 退出前确认放弃提交反馈
     */
    public static class FeedbackExitWarningDialog extends FbAlertDialogFragment {

        @Override
        protected String getMessage() {
            return "辛苦写的反馈不提交？";
        }

        @Override
        protected String getPositiveButtonLabel() {
            return "不提交";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_feedback;
    }

    private void renderButton() {
        // The button is enabled only while no image is uploading. It is re-evaluated on every
        // upload start and finish.
        feedbackBtn.setEnabled(!imageManager.anyImageUploading());
    }

    private UploadImageManagerDelegate imageManagerDelegate = new UploadImageManagerDelegate() {

        @Override
        public void onUploadStart() {
            renderButton();
        }

        @Override
        public void onUploadFinish() {
            renderButton();
        }
    };
}
