/*
 * Shows or hides a verification badge under a user avatar. setAvatarVerifiedImage checks for a
 * null view or bean and reads the bean's verified flag. applyVerifiedIcon turns that flag into the
 * view's visibility, and getVerifiedIconRes picks the badge drawable for the requested size.
 */
package com.renvozo.meipaimv.widget;

import android.view.View;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.res.AppResources;

public class AvatarVerifiedUtils {
  /**
   * Maps the size type to a badge drawable: 3 gives the largest, 1 and 2 share the middle one, and
   * any other value, such as 0 or -1, gets the smallest.
   */
  private static int getVerifiedIconRes(final int sizeType) {
    int resId;
    switch (sizeType) {
      case 3:
        resId = AppResources.DrawableIds.ic_v_meipai_128_150;
        break;
      case 1:
      case 2:
        resId = AppResources.DrawableIds.ic_v_meipai_72_90;
        break;
      default:
        resId = AppResources.DrawableIds.ic_v_meipai_48_60;
        break;
    }
    return resId;
  }
  
  /**
   * 设置用户头像下的美拍v认证小图标
   * @param bean usebean的verified属性为true,才会显示美拍认证标志
   * @param sizeType 控制显示的大小
   */
  public static void setAvatarVerifiedImage(final ImageView avatarVerifiedImage, final UserBean bean,
      final int sizeType) {
    // A null view or bean only logs a warning and returns, so the view keeps its current
    // visibility.
    if (avatarVerifiedImage==null) {
      Debug.w("AvatarVerifiedUtils", "setAvaterVerifiedImage but ImageView is null.");
      return;
    }
    
    if (bean==null) {
      Debug.w("AvatarVerifiedUtils", "setAvaterVerifiedImage but UserBean is null.");
      return;
    }

    final Boolean isVerified = bean.getVerified();

    applyVerifiedIcon(avatarVerifiedImage, isVerified, sizeType);
  }

  public static void applyVerifiedIcon(ImageView avatarVerifiedImage, Boolean isVerified, int sizeType) {
    // A null Boolean counts as not verified, so the view is set GONE. The view itself is not
    // null-checked here, so direct callers must pass a non-null one.
    if (isVerified!=null && isVerified) {
      avatarVerifiedImage.setVisibility(View.VISIBLE);
      GlideHelper.setPlaceholderResource(avatarVerifiedImage, AvatarVerifiedUtils.getVerifiedIconRes(sizeType));
    } else {
      avatarVerifiedImage.setVisibility(View.GONE);
    }
  }
}
