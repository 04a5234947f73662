/*
 * Base for a fragment whose content sits inside a BottomSheetLayout that opens as soon as the view
 * is created. A subclass supplies the content through createContentView and reacts through the
 * empty onSheet* hooks, which the layout's listener calls. Its drag rules come from
 * shouldInterceptKey and shouldInterceptBack, reached through a context detector. attachInto
 * places the fragment in a container of a host fragment's child fragment manager, and the same
 * host later removes it when the layout reports onOpened. The layout is built once per instance
 * and reused when the view is recreated.
 */
package com.renvozo.meipaimv.community.mediadetail.collection;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.community.mediadetail.widget.BottomSheetLayout;

public abstract class BottomSheetFragment extends LifecycleFragment {
    private BottomSheetLayout bottomSheet;
    /**
     * Host whose child fragment manager removes this fragment in the onOpened callback. It is set
     * by setParentFragment, or by attachInto even when that call returns early.
     */
    private Fragment parentFragment;

    @NonNull
    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                           @Nullable Bundle savedInstanceState);

    /**
     * When the host is not added or is detached, or its activity is gone or finishing, this only
     * records the host. commitAllowingStateLoss lets the replace run after the host's state was
     * saved, at the cost of that transaction not being kept in the saved state.
     */
    public void attachInto(@NonNull Fragment fragment, @IdRes int containerId) {
        parentFragment = fragment;
        if(!fragment.isAdded() || fragment.isDetached()) {
            return;
        }
        Activity activity = fragment.getActivity();
        if(activity == null || activity.isFinishing()) {
            return;
        }
        fragment.getChildFragmentManager().beginTransaction()
                .replace(containerId, this)
                .commitAllowingStateLoss();
    }

    public void setParentFragment(@NonNull Fragment fragment) {
        parentFragment = fragment;
    }

    public void onContentViewReady(View contentView, @Nullable Bundle savedInstanceState) {
    }

    public boolean shouldInterceptKey(int keyCode) {
        return true;
    }

    public abstract boolean shouldInterceptBack();

    /**
     * Before the first onCreateView there is no layout, so hideSheet does nothing and isSheetShown
     * returns false.
     */
    public void hideSheet() {
        if(bottomSheet != null) {
            bottomSheet.close();
        }
    }

    public boolean isSheetShown() {
        return bottomSheet != null && bottomSheet.isExpanded();
    }

    public void onSheetSlide(int progress) {
    }

    public void onSheetDismissed() {
    }

    public void onSheetExpanded() {
    }

    public void onSheetCollapsed() {
    }

    public void onSheetHidden() {
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // The layout is kept across onCreateView calls, so listeners and content are set up only
        // the first time. The else branch detaches the kept layout from its old parent, since a
        // view that already has a parent cannot be added to another.
        if(bottomSheet == null) {
            bottomSheet = new BottomSheetLayout(getContext());
            bottomSheet.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The layout is passed as the container so the inflated content can get layout params
            // for it; addView below reuses those params.
            final View innerContent = createContentView(inflater, bottomSheet, savedInstanceState);
            bottomSheet.setListener(new BottomSheetLayout.BottomSheetListener() {
                @Override
                public void onDragStart() {
                    BottomSheetFragment.this.onSheetExpanded();
                }

                @Override
                public void onScroll(int alpha) {
                    BottomSheetFragment.this.onSheetSlide(alpha);
                }

                @Override
                public void onOpened() {
                    // The removal runs only while both fragments are attached and the host's
                    // activity is alive. onSheetDismissed is called either way.
                    if(parentFragment != null && parentFragment.isAdded() && !parentFragment.isDetached() &&
                            isAdded() && !isDetached()) {
                        Activity activity = parentFragment.getActivity();
                        if(activity != null && !activity.isFinishing()) {
                            parentFragment.getChildFragmentManager().beginTransaction()
                                    .remove(BottomSheetFragment.this)
                                    .commitAllowingStateLoss();
                        }
                    }
                    BottomSheetFragment.this.onSheetDismissed();
                }

                @Override
                public void onOpening() {
                    BottomSheetFragment.this.onSheetCollapsed();
                }

                @Override
                public void onClosed() {
                    BottomSheetFragment.this.onSheetHidden();
                }
            });
            bottomSheet.setContextDetector(new BottomSheetLayout.BottomSheetContextDetector() {
                @Override
                public boolean isTouchInScrollable(int keyCode) {
                    return BottomSheetFragment.this.shouldInterceptKey(keyCode);
                }

                @Override
                public boolean canDragDown() {
                    return BottomSheetFragment.this.shouldInterceptBack();
                }
            });
            bottomSheet.addView(innerContent, innerContent.getLayoutParams());
        } else {
            ViewGroup parent = (ViewGroup) bottomSheet.getParent();
            if(parent != null) {
                parent.removeView(bottomSheet);
            }
        }
        return bottomSheet;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bottomSheet is non-null here because the final onCreateView always returns it. The view
        // handed to onContentViewReady is this layout, not the inner content.
        bottomSheet.open();
        onContentViewReady(view, savedInstanceState);
    }
}
