/*
 * Builds and shows a modal alert dialog from a DialogFragment, with an optional title, a plain or
 * HTML message, a list of selectable items and up to three buttons. Builder collects settings into
 * Params. create() writes the bundle-friendly ones into the fragment arguments, then pushes
 * context, listeners and items into the fragment through its setters. onCreateDialog later reads
 * the arguments (or the saved state after recreation) into fields, inflates the layout, picks
 * which buttons to show from which texts are non-empty, and wraps the view in a Dialog. Each
 * button or item click reports to its listener and then dismisses, and detaching the fragment
 * fires the dismiss listener.
 */
package com.renvozo.meipaimv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.res.AppResources;

import java.util.ArrayList;

/**
 * Setters may run before onCreateDialog. While the views are still null they only store fields;
 * once a view exists they also update it, so the fields are shared between the setter path and the
 * dialog build.
 */
public class AlertDialogFragment extends BaseDialogFragment {
	public static final String TAG = AlertDialogFragment.class.getName();

	private String title;
	private String message;
	/**
	 * Gravity for the message text. Only values above zero are applied, so 0 leaves the layout's
	 * gravity.
	 */
	private int messageGravity;

	private String[] items;
	/**
	 * Drawable resource ids shown left of each item, indexed like items. When non-empty it must be
	 * at least as long as items, since each row reads itemIcons[position].
	 */
	private Integer[] itemIcons;

    /**
     * Message margins in pixels, in left, top, right, bottom order. The top entry is always
     * replaced in onCreateDialog by the title check.
     */
    private int[] messageMargins;

	private String positiveText;
	private String negativeText;
	private String neutralText;

	private ItemClickListener positiveListener;
	private ItemClickListener negativeListener;
	private ItemClickListener neutralListener;
	private ItemClickListener itemListener;

	/**
	 * Style resource for the Dialog; zero or below selects the default dialog style.
	 */
	private int theme;
	private boolean cancelable = true;
	private boolean cancelableOnTouchOutside = true;
	private boolean messageHtml = false;
    private boolean hideAllButtons = false;
    /**
     * Background resource for the content view. Only values above zero are applied, so the default
     * -1 keeps the layout's background.
     */
    private int backgroundResId = -1;
	/**
	 * Maximum lines per list row. Zero or below leaves rows unlimited; 1 makes rows single-line;
	 * any positive value ellipsizes at the end.
	 */
	private int maxLinePerMessage = -1;

	private DialogInterface.OnShowListener onShowListener;

	/**
	 * Negative button text size in dip; zero or below keeps the layout size.
	 */
	private float negativeTextSize;

	private ItemAdapter itemAdapter;
	private DismissListener dismissListener;

	/**
	 * Created in onCreateDialog and null until then, which is what isShowing and adjustHeight
	 * check.
	 */
	private Dialog dialog;
	private TextView titleView;
	private TextView messageView;
	private TextView positiveButton;
	private TextView neutralButton;
	private TextView negativeButton;
	private ListView listView;
	private LinearLayout.LayoutParams messageLayoutParams;

	private LayoutInflater inflater;
	/**
	 * Used for strings and drawables. When no caller supplied one, onCreateDialog falls back to
	 * the application context.
	 */
	private Context context;

	/**
	 * Reads state from the saved instance state after recreation, otherwise from the arguments
	 * Builder.create wrote. Listeners, the context and, on the arguments path, the item list are
	 * not in the bundle; they come only from fields set through the setters.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This path does not read the theme key, so themeId uses whatever the theme field holds:
		// zero on a new instance, which gives the default style.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("EXTRA_KEY_TITLE");
			message = savedInstanceState.getString("EXTRA_KEY_MESSAGE");
			messageGravity = savedInstanceState.getInt("EXTRA_KEY_MSG_LG");
			cancelable = savedInstanceState.getBoolean("EXTRA_KEY_CANCELABLE");
			cancelableOnTouchOutside = savedInstanceState.getBoolean("EXTRA_KEY_CANCELABLE_ON_TOUCH_OUTSIDE");
			negativeText = savedInstanceState.getString("EXTRA_KEY_NEGATIVE_TEXT");
			neutralText = savedInstanceState.getString("EXTRA_KEY_NEUTRAL_TEXT");
			positiveText = savedInstanceState.getString("EXTRA_KEY_POSITIVE_TEXT");
			items = savedInstanceState.getStringArray("EXTRA_KEY_ITEMS");
			ArrayList<Integer> iis = savedInstanceState.getIntegerArrayList("EXTRA_KEY_ITEMS_DRAWABLELEFT");
			if (iis != null) {
				itemIcons = iis.toArray(new Integer[iis.size()]);
			}
			messageHtml = savedInstanceState.getBoolean("EXTRA_KEY_IS_MESSAGE_HTML_STYLE", false);
            messageMargins = savedInstanceState.getIntArray("EXTRA_KEY_MESSAGE_MARGINS");

            hideAllButtons = savedInstanceState.getBoolean("EXTRA_KEY_IS_HIDE_ALL_BUTTONS", false);
            backgroundResId = savedInstanceState.getInt("EXTRA_KEY_DIALOG_BG_IMAGE_RES_ID", -1);
			maxLinePerMessage = savedInstanceState.getInt("EXTRA_KEY_MAX_LINE_PER_MESSAGE", -1);
		} else {
			// The arguments carry no item list, so items here are whatever setItems stored in the
			// field.
			Bundle bundle = getArguments();
			theme = bundle.getInt("EXTRA_KEY_THEME");
			title = bundle.getString("EXTRA_KEY_TITLE");
			message = bundle.getString("EXTRA_KEY_MESSAGE");
			messageGravity = bundle.getInt("EXTRA_KEY_MSG_LG");
			cancelable = bundle.getBoolean("EXTRA_KEY_CANCELABLE");
			cancelableOnTouchOutside = bundle.getBoolean("EXTRA_KEY_CANCELABLE_ON_TOUCH_OUTSIDE");
			negativeText = bundle.getString("EXTRA_KEY_NEGATIVE_TEXT");
			neutralText = bundle.getString("EXTRA_KEY_NEUTRAL_TEXT");
			positiveText = bundle.getString("EXTRA_KEY_POSITIVE_TEXT");
			messageHtml = bundle.getBoolean("EXTRA_KEY_IS_MESSAGE_HTML_STYLE", false);
            messageMargins = bundle.getIntArray("EXTRA_KEY_MESSAGE_MARGINS");

            hideAllButtons = bundle.getBoolean("EXTRA_KEY_IS_HIDE_ALL_BUTTONS", false);
            backgroundResId = bundle.getInt("EXTRA_KEY_DIALOG_BG_IMAGE_RES_ID", -1);
			maxLinePerMessage = bundle.getInt("EXTRA_KEY_MAX_LINE_PER_MESSAGE", -1);
		}

		// setContext, called from Params.apply, normally sets both context and inflater. This
		// fallback covers a fragment that was never given a context.
		if(context == null) {
			context = BaseApplication.getApplication();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		View content = inflater.inflate(AppResources.LayoutIds.dialog_alert, null, false);
        // Only positive resource ids are applied; the default -1 keeps the layout background.
        if(backgroundResId > 0) {
            content.setBackgroundResource(backgroundResId);
        }
		titleView = (TextView) content.findViewById(AppResources.ViewIds.title);
		messageView = (TextView) content.findViewById(AppResources.ViewIds.message);

		messageView.setMovementMethod(new ScrollingMovementMethod());

		positiveButton = (TextView) content.findViewById(AppResources.ViewIds.btn_positive);
		negativeButton = (TextView) content.findViewById(AppResources.ViewIds.btn_negative);
		neutralButton = (TextView) content.findViewById(AppResources.ViewIds.btn_neutral);
		listView = (ListView) content.findViewById(AppResources.ViewIds.lv_dialog_alert);

		// The message params are edited in place and only applied when a message is shown, so the
		// margin changes below take effect through setLayoutParams further down.
		messageLayoutParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
		messageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		getResources();

        // Array order is left, top, right, bottom, and the top value is replaced just below.
        // Example: margins {10, 20, 30, 40} with a title end up as 10, 0, 30, 40.
        if(messageMargins != null) {
            messageLayoutParams.leftMargin = messageMargins[0];
            messageLayoutParams.topMargin = messageMargins[1];
            messageLayoutParams.rightMargin = messageMargins[2];
            messageLayoutParams.bottomMargin = messageMargins[3];
        }

		// Without a title the message needs its own top spacing, taken from a dimension. With a
		// title, the title supplies the spacing and the top margin is zeroed.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
			messageLayoutParams.topMargin = getResources().getDimensionPixelOffset(AppResources.DimenIds.dialog_alert_margin_top);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
			messageLayoutParams.topMargin = 0;

			// A titled pure list (no message, at least one item) gets bottom spacing under the
			// title so the first row does not sit flush against it.
			if (TextUtils.isEmpty(message) && (items != null && items.length > 0) && listView != null) {
				ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
				if (titleLayoutParams != null) {
					titleLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(AppResources.DimenIds.dialog_alert_margin_bottom);
					titleView.setLayoutParams(titleLayoutParams);
				}
			}
		}

		// The button layout is chosen from which of the three texts are non-empty. In this branch
		// only the neutral text is set, so the neutral button is the single button and carries its
		// listener.
		if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText) && !TextUtils.isEmpty(neutralText)) {//1个按钮
			neutralButton.setBackgroundResource(AppResources.DrawableIds.btn_dialog_last_in_listview_selector);
			neutralButton.setVisibility(View.VISIBLE);
			setupNeutralButton();
		} else if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(neutralText)) {
			if (TextUtils.isEmpty(title) && items != null && items.length != 0) {
				neutralButton.setBackgroundResource(AppResources.DrawableIds.btn_dialog_last_in_listview_selector);
			} else {
				neutralButton.setBackgroundResource(AppResources.DrawableIds.btn_dialog_last_in_listview_selector);
			}
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setText(context.getString(AppResources.StringIds.button_sure));
			neutralButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
		} else if (TextUtils.isEmpty(neutralText) && !TextUtils.isEmpty(negativeText) && !TextUtils.isEmpty(positiveText)) {//2个按钮
			negativeButton.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.VISIBLE);

			setupNegativeButton();
			setupPositiveButton();
		} else if (TextUtils.isEmpty(neutralText) && TextUtils.isEmpty(negativeText) && !TextUtils.isEmpty(positiveText)) {
			negativeButton.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.VISIBLE);

			setupPositiveButton();
			negativeButton.setText(getString(AppResources.StringIds.cancel));
			negativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
		} else if (!TextUtils.isEmpty(neutralText) && !TextUtils.isEmpty(negativeText) && !TextUtils.isEmpty(positiveText)) {
			negativeButton.setVisibility(View.VISIBLE);
			neutralButton.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.VISIBLE);

			setupNegativeButton();
			setupPositiveButton();
			setupNeutralButton();
		} else if (!TextUtils.isEmpty(neutralText) && TextUtils.isEmpty(negativeText) && !TextUtils.isEmpty(positiveText)) {
			negativeButton.setVisibility(View.VISIBLE);
			neutralButton.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.VISIBLE);

			setupPositiveButton();
			setupNeutralButton();

			negativeButton.setText(getString(AppResources.StringIds.cancel));
			negativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
		} else {
			throw new IllegalArgumentException("AlertDialog.Builder指定的按钮参数异常,请确保1个按钮时NeutralButton被赋值,两个按钮时PositiveButton和NegativeButton被赋值,三个按钮时NeutralButton、PositiveButton、NegativeButton都被赋值");
		}

        // Runs after the button branches, so it overrides any visibility they set, and it also
        // hides the container row. List rows then style the last item as the bottom edge.
        if(hideAllButtons) {
			negativeButton.setVisibility(View.GONE);
			positiveButton.setVisibility(View.GONE);
			neutralButton.setVisibility(View.GONE);
            content.findViewById(AppResources.ViewIds.ll_bottom_button_container).setVisibility(View.GONE);
        }

		// HTML parsing depends on the messageHtml flag. Gravity is applied afterwards, so it acts
		// on the new text.
		if (!TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setLayoutParams(messageLayoutParams);
			if (messageHtml) {
				messageView.setText(Html.fromHtml(message));
			} else {
				messageView.setText(message);
			}
			setMessageGravity(messageGravity);
		} else {
			messageView.setVisibility(View.GONE);
			// With no message the neutral button text becomes the cancel string. This overrides
			// both the default confirm text and any neutral text set above.
			neutralButton.setText(getString(AppResources.StringIds.cancel));
		}

		// hasTitle is recomputed here, replacing any value passed earlier through setItems.
		if (items != null && items.length > 0 && listView != null) {
			listView.setVisibility(View.VISIBLE);
			initListView(!TextUtils.isEmpty(title));
		}

		int themeId = theme > 0 ? theme : AppResources.StyleIds.dialog;

		dialog = new Dialog(getActivity(), themeId);
		// The content width is 270 dip converted to pixels; the height wraps the content.
		dialog.setContentView(content, new ViewGroup.LayoutParams(DensityUtils.dip2px(BaseApplication.getApplication(), 270), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		// The fragment itself is the key listener, so its key handling applies to this dialog.
		dialog.setOnKeyListener(this);
		dialog.setOnShowListener(onShowListener);
		// The fragment's cancelable flag is set to the same value as the dialog's.
		setCancelable(cancelable);

		// With more than eight items the window height is set to 400 dip. Example: nine items give
		// a 400 dip tall window, whatever the row heights; eight or fewer keep wrap-content.
		if (items != null && items.length > 8) {
			adjustHeight();
		}
		return dialog;
	}

	/**
	 * Sets the window height to 400 dip converted to pixels. Does nothing before the dialog
	 * exists.
	 */
	private void adjustHeight() {
		if (dialog != null) {
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.height = DensityUtils.dip2px(BaseApplication.getApplication(), 400);
			dialogWindow.setAttributes(lp);
		}
	}

	/**
	 * Does nothing until onCreateDialog has found the list view, so a call from setItems before
	 * creation only stores fields. Without an item listener the rows are shown but clicks do
	 * nothing.
	 */
	private void initListView(boolean hasTitle) {
		if (listView != null) {
			itemAdapter = new ItemAdapter(items, itemIcons, hasTitle, maxLinePerMessage);
			listView.setAdapter(itemAdapter);
			if (itemListener != null) {
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Item clicks pass the 0-based row position, unlike buttons, which pass
						// -1.
						itemListener.onItemSelected(position);
						dismissDialog();
					}
				});
			}
		}
	}

	/**
	 * Button listeners receive -1. Each click dismisses the dialog whether or not a listener is
	 * set; the neutral and negative setups below follow the same pattern.
	 */
	private void setupPositiveButton() {
		positiveButton.setText(positiveText);
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onItemSelected(-1);
				}
				dismissDialog();
			}
		});
	}

	private void setupNeutralButton() {
		neutralButton.setText(neutralText);
		neutralButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (neutralListener != null) {
					neutralListener.onItemSelected(-1);
				}
				dismissDialog();
			}
		});
	}

	private void setupNegativeButton() {
		negativeButton.setText(negativeText);
		// A size of zero or below leaves the layout's text size.
		if (negativeTextSize > 0) {
			negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, negativeTextSize);
		}
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (negativeListener != null) {
					negativeListener.onItemSelected(-1);
				}
				dismissDialog();
			}
		});
	}

	/**
	 * Uses dismissAllowingStateLoss, so dismissing after the host has saved its state is still
	 * committed. Any exception from it is caught and printed instead of reaching the click
	 * handler.
	 */
	private void dismissDialog() {
		DialogHelper.cancelPendingCallbacks(dialog);
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes outside dismiss calls through the same path as button clicks.
	 */
	@Override
	public void dismiss() {
		dismissDialog();
	}

	/**
	 * The dismiss listener fires whenever the fragment detaches, so it runs for button clicks,
	 * outside dismissal and teardown of the host alike.
	 */
	@Override
	public void onDetach() {
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
		super.onDetach();
	}

	/**
	 * Saves everything the restore path in onCreateDialog reads. Theme, context and listeners are
	 * not saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("EXTRA_KEY_TITLE", title);
		outState.putString("EXTRA_KEY_MESSAGE", message);
		outState.putInt("EXTRA_KEY_MSG_LG", messageGravity);
		outState.putBoolean("EXTRA_KEY_CANCELABLE", cancelable);
		outState.putBoolean("EXTRA_KEY_CANCELABLE_ON_TOUCH_OUTSIDE", cancelableOnTouchOutside);
		outState.putString("EXTRA_KEY_NEGATIVE_TEXT", negativeText);
		outState.putString("EXTRA_KEY_NEUTRAL_TEXT", neutralText);
		outState.putString("EXTRA_KEY_POSITIVE_TEXT", positiveText);
		outState.putStringArray("EXTRA_KEY_ITEMS", items);
		// Bundle has no Integer[] setter, so the icons travel as an ArrayList and are converted
		// back to an array on restore.
		if (itemIcons != null) {
			ArrayList<Integer> values = new ArrayList<Integer>();
			for (Integer value : itemIcons) {
				values.add(value);
			}
			outState.putIntegerArrayList("EXTRA_KEY_ITEMS_DRAWABLELEFT", values);
		}
		outState.putBoolean("EXTRA_KEY_IS_MESSAGE_HTML_STYLE", messageHtml);
        outState.putIntArray("EXTRA_KEY_MESSAGE_MARGINS", messageMargins);
        outState.putBoolean("EXTRA_KEY_IS_HIDE_ALL_BUTTONS", hideAllButtons);
        outState.putInt("EXTRA_KEY_DIALOG_BG_IMAGE_RES_ID", backgroundResId);
		outState.putInt("EXTRA_KEY_MAX_LINE_PER_MESSAGE", maxLinePerMessage);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the fragment only when it is not resumed, added, visible, removing or detached, so a
	 * second show on the same instance is skipped. Exceptions from the transaction are swallowed.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		if (!isResumed() && !isAdded() && !isVisible() && !isRemoving() && !isDetached()) {
			try {
				super.show(manager, tag);
			} catch (Exception e) {
				// failures while showing are ignored
			}
	    }
	}

	/**
	 * Adapter for the list rows. It reads hideAllButtons and context from the enclosing fragment.
	 */
	private class ItemAdapter extends BaseAdapter {
		private String[] items;
		private Integer[] itemIcons;
		private LayoutInflater inflater;
		private boolean hasTitle;
		private int maxLines = -1;
		
		public ItemAdapter(String[] items, Integer[] itemIcons, boolean hasTitle, int maxLines) {
			this.items = items;
			this.itemIcons = itemIcons;
			this.hasTitle = hasTitle;
			this.maxLines = maxLines;
			this.inflater = (LayoutInflater) BaseApplication.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items == null || position >= items.length ? null : items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			View containerView;
			// New rows are inflated and configured once, and their text and container views are
			// stored as tags so recycled rows skip the lookups. Line limits are set only here
			// because they are the same for every row.
			if (convertView == null) {
				convertView = inflater.inflate(AppResources.LayoutIds.dialog_alert_listview_row, null);
				containerView = convertView.findViewById(AppResources.ViewIds.rl_dialog_alert_listview_row);
				textView = (TextView) convertView.findViewById(AppResources.ViewIds.tv_dialog_alert_listview_row);
				if (this.maxLines > 0) {
					if (this.maxLines == 1) {
						textView.setSingleLine();
					}
					textView.setMaxLines(this.maxLines);
					textView.setEllipsize(TextUtils.TruncateAt.END);
				}
				
				// The untagged slot holds the text view and the keyed slot holds the container,
				// matching the reads in the else branch.
				convertView.setTag(textView);
				convertView.setTag(AppResources.ViewIds.rl_dialog_alert_listview_row, containerView);
			} else {
				textView = (TextView) convertView.getTag();
				containerView = (View) convertView.getTag(AppResources.ViewIds.rl_dialog_alert_listview_row);
			}
			
			// The last row takes the bottom-edge style only when buttons are hidden; otherwise the
			// first row takes the top-edge style when there is no title, and all other rows take
			// the middle style. Example: three items, no title and buttons shown give top, middle,
			// middle.
			if(hideAllButtons && position == getCount() - 1) {
				containerView.setBackgroundResource(AppResources.DrawableIds.btn_dialog_last_in_listview_selector);
			} else if(position == 0 && !hasTitle) {
				containerView.setBackgroundResource(AppResources.DrawableIds.btn_dialog_top_selector);
			} else {
				containerView.setBackgroundResource(AppResources.DrawableIds.btn_dialog_item_selector);
			}
			
			textView.setText(items[position]);
			// A null entry leaves the row's icon unset.
			if (itemIcons != null && itemIcons.length > 0) {
				Integer imgIdInteger = itemIcons[position];
				if (imgIdInteger != null) {
					Drawable drawableLeft = context.getResources().getDrawable(imgIdInteger);
					textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
				}
			}
			return convertView;
		}
	}

	/**
	 * Also rebuilds the inflater from the given context. A null context clears the field but keeps
	 * the previous inflater.
	 */
	public void setContext(Context context) {
		this.context = context;
		if (context != null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	public void setOnShowListener(OnShowListener onShowListener) {
		this.onShowListener = onShowListener;
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	/**
	 * An empty title updates the field but leaves the displayed text unchanged.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (!TextUtils.isEmpty(title) && titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Re-wires the button when it already exists, so a listener change after creation takes
	 * effect. An empty text only updates the fields.
	 */
	public void setNegativeButton(String text, float textSize, ItemClickListener listener) {
		negativeText = text;
		negativeTextSize = textSize;
		negativeListener = listener;
		if (!TextUtils.isEmpty(text) && negativeButton != null) {
			setupNegativeButton();
		}
	}

	public void setNegativeButton(String text, ItemClickListener listener) {
		setNegativeButton(text, 0.0f, listener);
	}

	public void setPositiveButton(String text, ItemClickListener listener) {
		positiveText = text;
		positiveListener = listener;
		if (!TextUtils.isEmpty(text) && positiveButton != null) {
			setupPositiveButton();
		}
	}

	/**
	 * hasTitle matters only when the list view already exists. Otherwise onCreateDialog builds the
	 * adapter with its own title check.
	 */
	public void setItems(String[] items, Integer[] itemIcons, ItemClickListener listener, boolean hasTitle) {
		this.items = items;
		this.itemIcons = itemIcons;
		this.itemListener = listener;
		initListView(hasTitle);
	}

	/**
	 * 设置message显示的Gravity
	 */
	public void setMessageGravity(int gravity) {
		messageGravity = gravity;
		if (messageGravity > 0 && messageView != null) {
			messageView.setGravity(messageGravity);
		}
	}

	/**
	 * The HTML flag is read at call time. An empty message leaves the view's text unchanged.
	 */
	public void setMessage(String message) {
		this.message = message;
		if (!TextUtils.isEmpty(message) && messageView != null) {
			if (messageHtml) {
				messageView.setText(Html.fromHtml(message));
			} else {
				messageView.setText(message);
			}
		}
	}

	public void setNeutralButton(String text, ItemClickListener listener) {
		neutralText = text;
		neutralListener = listener;
		if (!TextUtils.isEmpty(text) && neutralButton != null) {
			setupNeutralButton();
		}
	}

	/**
	 * Returns false before onCreateDialog has built the dialog.
	 */
	public boolean isShowing() {
		return dialog == null ? false : dialog.isShowing();
	}

	/**
	 * which is the 0-based row for list items and -1 for any button.
	 */
	public interface ItemClickListener {
		public void onItemSelected(int which);
	}

	/**
	 * Called from onDetach.
	 */
	public interface DismissListener {
		public void onDismiss();
	}

	/**
	 * Collects settings in Params. create() both fills the arguments bundle and applies the parts
	 * that are not in the bundle to the new fragment.
	 */
	public static class Builder {
		private final Params P;

		public Builder(Context context) {
			P = new Params(context);
		}

		/**
		 * Resolves the string id immediately through the builder's context.
		 */
		public Builder setTitle(int titleId) {
			P.title = P.context.getString(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			P.title = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			P.message = P.context.getString(messageId);
			return this;
		}

		public Builder setMessage(String message, int messageGravity) {
			P.message = message;
			P.messageGravity = messageGravity;
			return this;
		}

		public Builder setMessage(String message) {
			P.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, ItemClickListener listener) {
			P.positiveText = text;
			P.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, ItemClickListener listener) {
			P.positiveText = P.context.getString(textId);
			P.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, ItemClickListener listener) {
			P.negativeText = text;
			P.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, ItemClickListener listener) {
			P.negativeText = P.context.getString(textId);
			P.negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId, ItemClickListener listener) {
			P.neutralText = P.context.getString(textId);
			P.neutralListener = listener;
			return this;
		}

		/**
		 * Resolves each string id immediately. An empty id array yields an empty list, which
		 * onCreateDialog treats as no list.
		 */
		public Builder setItems(int[] itemIds, ItemClickListener listener) {
			int length = itemIds.length;
			P.items = new String[length];
			for (int i = 0; i < length; i++) {
				P.items[i] = P.context.getString(itemIds[i]);
			}

			P.itemListener = listener;
			return this;
		}

		public Builder setItems(String[] items, ItemClickListener listener) {
			P.items = items;
			P.itemListener = listener;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
			P.cancelableOnTouchOutside = cancelableOnTouchOutside;
			return this;
		}

		public Builder setOnShowListener(OnShowListener onShowListener) {
			P.onShowListener = onShowListener;
			return this;
		}

		public Builder setOnDismissListener(DismissListener dismissListener) {
			P.dismissListener = dismissListener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			P.cancelable = cancelable;
			return this;
		}

        public Builder hideAllButtons() {
			P.hideAllButtons = true;
			return this;
        }

		/**
		 * The bundle holds every setting except items, icons, listeners and context. Items and
		 * listeners reach the fragment only through apply, so on recreation the items come from
		 * saved state instead.
		 */
		public AlertDialogFragment create() {
			AlertDialogFragment fragment = new AlertDialogFragment();
			Bundle b = new Bundle();
			b.putBoolean("EXTRA_KEY_CANCELABLE", P.cancelable);
			b.putInt("EXTRA_KEY_THEME", P.theme);
			b.putBoolean("EXTRA_KEY_CANCELABLE_ON_TOUCH_OUTSIDE", P.cancelableOnTouchOutside);
			b.putString("EXTRA_KEY_MESSAGE", P.message);
			b.putInt("EXTRA_KEY_MSG_LG", P.messageGravity);
			b.putString("EXTRA_KEY_NEGATIVE_TEXT", P.negativeText);
			b.putString("EXTRA_KEY_NEUTRAL_TEXT", P.neutralText);
			b.putString("EXTRA_KEY_POSITIVE_TEXT", P.positiveText);
			b.putString("EXTRA_KEY_TITLE", P.title);
			b.putBoolean("EXTRA_KEY_IS_MESSAGE_HTML_STYLE", P.messageHtml);
            b.putIntArray("EXTRA_KEY_MESSAGE_MARGINS", P.messageMargins);
            b.putBoolean("EXTRA_KEY_IS_HIDE_ALL_BUTTONS", P.hideAllButtons);
            b.putInt("EXTRA_KEY_DIALOG_BG_IMAGE_RES_ID", P.backgroundResId);
			b.putInt("EXTRA_KEY_MAX_LINE_PER_MESSAGE", P.maxLinePerMessage);
			fragment.setArguments(b);

            P.apply(fragment);

			return fragment;
		}

		/**
		 * Defaults match what onCreateDialog treats as unset: theme 0, background and line limit
		 * -1, and negative text size 0.
		 */
		private static class Params {
			private final Context context;

			private int theme;

			private String title;

			private String message;
			/**
			 * CENTER_HORIZONTAL is above zero, so setMessageGravity applies it unless the caller
			 * passes a gravity of 0 or below.
			 */
			private int messageGravity = Gravity.CENTER_HORIZONTAL;

			private String[] items;
			private Integer[] itemIcons;

			private ItemClickListener itemListener;

			private String positiveText;
			private String negativeText;
			private String neutralText;

			private ItemClickListener positiveListener;
			private ItemClickListener negativeListener;
			private ItemClickListener neutralListener;

			private boolean cancelable = true;
			private boolean cancelableOnTouchOutside = true;
			private boolean messageHtml = false;
            private boolean hideAllButtons = false;
            private int[] messageMargins;
			private DialogInterface.OnShowListener onShowListener;

			private DismissListener dismissListener;

			private float negativeTextSize = 0f;

			private int backgroundResId = -1;
			private int maxLinePerMessage = -1;
			public Params(Context context) {
				this.context = context;
			}

			/**
			 * Null checks skip unset values so the fragment keeps its own defaults. Message
			 * gravity is always applied.
			 */
			public void apply(AlertDialogFragment fragment) {

				if (context != null) {
					fragment.setContext(context);
				}

				if (title != null) {
					fragment.setTitle(title);
				}

				if (message != null) {
					fragment.setMessage(message);
				}

				fragment.setMessageGravity(messageGravity);

				if (positiveText != null) {
					fragment.setPositiveButton(positiveText, positiveListener);
				}

				// A size above zero goes through the three-argument setter; otherwise the
				// two-argument one passes 0.
				if (negativeText != null) {
					if (negativeTextSize > 0f) {
						fragment.setNegativeButton(negativeText, negativeTextSize, negativeListener);
					} else {
						fragment.setNegativeButton(negativeText, negativeListener);
					}
				}

				if (neutralText != null) {
					fragment.setNeutralButton(neutralText, neutralListener);
				}

				// The title check is passed as hasTitle, but onCreateDialog recomputes it when it
				// builds the list.
				if (items != null) {
					fragment.setItems(items, itemIcons, itemListener, !TextUtils.isEmpty(title));
				}

				if (dismissListener != null) {
					fragment.setDismissListener(dismissListener);
				}

                if(onShowListener != null) {
                    fragment.setOnShowListener(onShowListener);
                }
			}
		}
	}
}
