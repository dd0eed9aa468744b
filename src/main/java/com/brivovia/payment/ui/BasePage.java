package com.brivovia.payment.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.callback.Callback;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.LayoutDirection;
import com.brivovia.payment.lib.dialog.CustomScrollView;
import com.brivovia.payment.ui.page.PageSectionComponent;
import com.brivovia.payment.ui.page.PageUtil;
import com.brivovia.payment.ui.page.ProgressUtil;

public abstract class BasePage
  implements Callback
{
  protected Context baseContext;
  protected Handler mHandler;
  protected View page;
  private Bundle mData;
  protected View container;
  protected View rootLayout;
  protected CustomScrollView scrollView;
  protected ProgressDialog progressDialog;
  protected int screenWidth;
  private View mBackBtn;
  public String BASE_TAG = "";
  public static final String TAG = "BasePage";
  //parent page id, if back or close to this page!
  public int parentPage;
  public int pageId;
  
  protected abstract void initData(Context paramContext);
  
  protected abstract void initListener(Context paramContext);
  
  protected abstract View initLayout(Context paramContext);
  
  public static final int PRO_DIG_ID = 100110;
  
  /**
   * One dialog is created and reused across calls. It is not cancelable, so the user cannot
   * dismiss it with back.
   */
  protected void showProgressDialog()
  {
    if (progressDialog == null)
    {
      progressDialog = new ProgressUtil().show(baseContext, LocaleStrings.get("orderCreatintgTips"), screenWidth, true);
      progressDialog.setCancelable(false);
    }
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }
  
  public void dismissProgressDialogSafety()
  {
    try
    {
      // The reference is cleared only after a successful dismiss. A dialog that is not showing is
      // kept and reused by showProgressDialog.
      if ((progressDialog != null) && (progressDialog.isShowing()))
      {
        progressDialog.dismiss();
        progressDialog = null;
      }
      return;
    }
    catch (Exception localException)
    {
      // Failures while dismissing are printed, not thrown, and the old reference is kept.
      localException.printStackTrace();
    }
  }
  
  protected View getTitleLogoImage(Context paramContext)
  {
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -1);
    ImageView localImageView = new ImageView(paramContext);
    localImageView.setLayoutParams(localLayoutParams);
    localImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    String str = "uc.9game.logo.png";
    // Only the bizId values "DAO" and "GPS" switch to the alternate logo; every other value, null
    // included, keeps the default.
    if (("DAO".equals(GlobalVars.bizId)) || ("GPS".equals(GlobalVars.bizId))) {
      str = "aligame_logo.png";
    }
    localImageView.setBackgroundDrawable(PageSectionComponent.getDrawable(paramContext, str));
    return localImageView;
  }
  
  protected View getTitleBackImage(Context paramContext)
  {
    LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, -1);
    LinearLayout localLinearLayout = new LinearLayout(paramContext);
    // 19 is CENTER_VERTICAL|LEFT (16|3) and 21 is CENTER_VERTICAL|RIGHT (16|5), so the back arrow
    // sits on the leading side.
    if (!LayoutDirection.isRtl()) {
      localLinearLayout.setGravity(19);
    } else {
      localLinearLayout.setGravity(21);
    }
    localLinearLayout.setLayoutParams(localLayoutParams1);
    LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(PageUtil.countIntByScreen(25, screenWidth), PageUtil.countIntByScreen(25, screenWidth));
    if (!LayoutDirection.isRtl()) {
      localLayoutParams2.setMargins(PageUtil.countIntByScreen(5, screenWidth), 0, 0, 0);
    } else {
      localLayoutParams2.setMargins(0, 0, PageUtil.countIntByScreen(5, screenWidth), 0);
    }
    ImageView localImageView = new ImageView(paramContext);
    localImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    localImageView.setLayoutParams(localLayoutParams2);
    if (!LayoutDirection.isRtl()) {
      localImageView.setBackgroundDrawable(PageSectionComponent.getDrawable(paramContext, "uc.9game.back.png"));
    } else {
      localImageView.setBackgroundDrawable(PageSectionComponent.getDrawable(paramContext, "uc.9game.back.png", new float[] { 180.0F }));
    }
    localLinearLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // Going back is a message whose what is the parent page id. The handler decides which page
        // that shows.
        BasePage.this.mHandler.sendEmptyMessage( BasePage.this.parentPage);
      }
    });
    localLinearLayout.addView(localImageView);
    return localLinearLayout;
  }
  
  public void init(Context paramContext, Handler paramHandler, Bundle paramBundle)
  {
    baseContext = paramContext;
    mHandler = paramHandler;
    mData = paramBundle;
    // screenWidth ends up as the shorter display side, so sizes derived from it match in both
    // orientations. For example, a 1080x1920 display gives 1080 in portrait and in landscape.
    WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
    screenWidth = localWindowManager.getDefaultDisplay().getWidth();
    int i = localWindowManager.getDefaultDisplay().getHeight();
    if (screenWidth > i) {
      screenWidth = i;
    }
    // Order matters: initLayout builds the page first, so initListener and initData can reach the
    // views it created.
    page = initLayout(paramContext);
    initListener(paramContext);
    initData(paramContext);
    // The back button is looked up in the root layout (id 100001) after the page is built. It can
    // be null, and setBackVisible then throws.
    mBackBtn = getParentRootLayout().findViewById(R.id.iv_back);
    if (mBackBtn != null) {
      mBackBtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          ((Activity)BasePage.this.baseContext).onBackPressed();
        }
      });
    }
  }
  
  public void initTitleBar(TextView paramTextView, LinearLayout paramLinearLayout)
  {
    try
    {
      setTitleText(paramTextView);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }
  
  public abstract void onConfigurationChanged(Context paramContext);
 
  protected void setLogoLayout(LinearLayout paramLinearLayout) {}
  protected abstract void setTitleText(TextView paramTextView);
  
  protected void setBackVisible(int paramInt)
  {
    // Throws NullPointerException when init found no iv_back view.
    mBackBtn.setVisibility(paramInt);
  }
  
  public View getPage()
  {
    return page;
  }
  
  protected Drawable getDrawable(Context paramContext, String paramString, float... paramVarArgs)
  {
    Object localObject = null;
    try
    {
      localObject = PageSectionComponent.getDrawable(paramContext, paramString, paramVarArgs);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // Returns null when the drawable lookup throws.
    return (Drawable)localObject;
  }
  
  public Bundle getData()
  {
    return mData;
  }
  
  public void setData(Bundle paramBundle)
  {
    mData = paramBundle;
  }
  
  public void finish()
  {
    mHandler.sendEmptyMessage(parentPage);
  }
  
  protected void startPage(int paramInt1, Bundle paramBundle, int paramInt2)
  {
    Message localMessage = new Message();
    localMessage.what = paramInt1;
    localMessage.arg1 = paramInt2;
    // A null bundle leaves the message with no data. arg1 carries paramInt2.
    if (paramBundle != null) {
      localMessage.setData(paramBundle);
    }
    mHandler.sendMessage(localMessage);
  }
  
  protected void goToMainPageAndClearCache()
  {
    Message localMessage = new Message();
    localMessage.what = 10000;
    localMessage.arg1 = -1;
    mHandler.sendMessage(localMessage);
  }
  
  protected void exitSDK(boolean paramBoolean)
  {
    Message localMessage = new Message();
    localMessage.what = 1000;
    // arg1 is 1 for true and 0 for false.
    localMessage.arg1 = (paramBoolean ? 1 : 0);
    // An EXIT_TAG is attached only when BASE_TAG is non-empty, so pages that keep the default ""
    // exit without one.
    if ((BASE_TAG != null) && (!"".equalsIgnoreCase(BASE_TAG)))
    {
      Bundle localBundle = new Bundle();
      localBundle.putString("EXIT_TAG", BASE_TAG);
      localMessage.setData(localBundle);
    }
    mHandler.sendMessage(localMessage);
  }
  
  protected void startPageForResult(int paramInt1, Bundle paramBundle, int paramInt2)
  {
    
  }
  
  public void call(Object... paramVarArgs) {}
  
  public boolean onBackPressed()
  {
    return false;
  }
  
  public boolean onCloseBtnClick()
  {
    return false;
  }
  
  public void onStart()
  {
    Logs.d("BasePage", "onStart " + getClass().getName());
  }
  
  public void onStop()
  {
    Logs.d("BasePage", "onStop " + getClass().getName());
  }
  
  public void onActivityStart() {}
  
  public View getParentContainer()
  {
    if (container == null) {
      // The lookup is cached, but a null result is not, so the next call searches again.
      container = ((Activity)baseContext).findViewById(100002);
    }
    return container;
  }
  
  public View getParentRootLayout()
  {
    if (rootLayout == null) {
      rootLayout = ((Activity)baseContext).findViewById(100001);
    }
    return rootLayout;
  }
  
  public CustomScrollView getParentScrollView()
  {
    if (scrollView == null) {
      scrollView = ((CustomScrollView)((Activity)baseContext).findViewById(100006));
    }
    return scrollView;
  }
  
  public void onDestroy() {}
  
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {}
  
  public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt) {}
  
  protected void showFailDialog(String paramString)
  {
    Message localMessage = new Message();
    localMessage.what = 1001;
    localMessage.obj = paramString;
    // Both overloads hand the message to mHandler. This one fixes what to 1001 and arg1 to 1000,
    // with the text in obj.
    localMessage.arg1 = 1000;
    showFailDialog(localMessage);
  }
  
  protected void showFailDialog(Message paramMessage)
  {
    mHandler.sendMessage(paramMessage);
  }
  
  public void onPagePrepare() {}
  
  protected String getStringResource(String paramString)
  {
    // A failed lookup yields "" rather than an exception.
    String str = "";
    try
    {
      str = LocaleStrings.get(paramString);
    }
    catch (Exception localException) {}
    return str;
  }
  
  public String getPageTag()
  {
    return BASE_TAG;
  }
  
  public int getParentPageId()
  {
    return parentPage;
  }
  
  public int getPageId()
  {
    return pageId;
  }
  
  public void setParentPageId(int paramInt)
  {
    parentPage = paramInt;
  }
}
