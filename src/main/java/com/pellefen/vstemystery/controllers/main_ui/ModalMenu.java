/*
 * Builds and shows stacked full-screen modal dialogs in four layouts (button menu, message, form
 * with fields or check boxes, and HTML page) over the frontend or game view. Static showModal
 * builds an instance, pushes it on the shared modalStack, adds it to a host view and forces a
 * full-screen layout. dismiss pops the top instance and removes it from its host. The first modal
 * pushed on an empty stack is tagged as the bottom modal, and only it paints the dimmed tiled
 * backdrop and the border. All geometry comes from static constants centred on the UiLayout screen
 * midpoints, and onLayout places children at those fixed rectangles according to the screen type.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.controllers.detail.FrontendView;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;

import java.util.ArrayList;
import java.util.Stack;

public class ModalMenu extends ViewGroup
{
    //modal layout math

    private static final int shadowHeight = AppUtils.dpToPx(25);
    /**
     * A zero stroke width makes the border a hairline: Paint draws a 0-width stroke as one pixel.
     */
    private static final int borderWidth = AppUtils.dpToPx(0);
    private static final int buttonHeight = AppUtils.dpToPx(60);
    private static final int contentTopOffset = AppUtils.dpToPx(25);
    private static final int buttonSpacing = AppUtils.dpToPx(10);
    private static final int fieldSpacing = AppUtils.dpToPx(10);
    private static final int rowHeight = AppUtils.dpToPx(45);
    private static final int rowSpacing = AppUtils.dpToPx(10);
    private static final int columnWidth = AppUtils.dpToPx(105);

    private static final int buttonStep = AppUtils.dpToPx(50);
    private static final int bottomInset = AppUtils.dpToPx(10);

    private static final int columnGap = AppUtils.dpToPx(10);

    private static final int designWidth = AppUtils.dpToPx(512);
    private static final int designHeight = AppUtils.dpToPx(288);

    /**
     * The dialog is a designWidth by designHeight box centred on the screen midpoints, and the
     * other rectangles are derived from its edges.
     */
    private static final int dialogLeft = UiLayout.midWidth - designWidth / 2;
    private static final int dialogTop = UiLayout.halfScreenHeight - designHeight / 2;
    private static final int dialogRight = UiLayout.midWidth + designWidth / 2;
    private static final int dialogBottom = UiLayout.halfScreenHeight + designHeight / 2;

    /**
     * The title strip takes 15% of the height and the body takes 85%, truncated separately. For a
     * 288 px height that is 43 + 244 = 287, so the body can end one pixel above dialogBottom.
     */
    private static final int titleHeight = (int) (designHeight * 0.15f);
    private static final int bodyHeight = (int) (designHeight * 0.85f);
    /**
     * zeroOffset is always 0, so leftTabBottom equals leftTabTop, and onLayout gives rightTabView
     * a zero-height rectangle.
     */
    private static final int zeroOffset = (int) (designHeight * 0.0f);

    private static final int titleLeft = dialogLeft;

    private static final int titleTop = dialogTop;
    private static final int titleRight = dialogRight;

    private static final int titleBottom = titleTop + titleHeight;
    private static final int doneButtonTop = titleTop + AppUtils.dpToPx(3);
    private static final int shadowLeft = dialogLeft;
    private static final int shadowTop = titleBottom;
    private static final int shadowRight = dialogRight;

    private static final int shadowBottom = shadowTop + shadowHeight;
    private static final int backgroundLeft = dialogLeft;
    private static final int backgroundTop = titleBottom;

    private static final int backgroundRight = dialogRight;
    private static final int backgroundBottom = backgroundTop + bodyHeight;
    private static final int leftTabLeft = dialogLeft;
    private static final int leftTabTop = backgroundTop;
    private static final int leftTabRight = dialogRight;

    private static final int leftTabBottom = backgroundTop + zeroOffset;

    private static final int inputWidth = AppUtils.dpToPx(308);
    private static final int firstButtonTop = titleBottom + contentTopOffset;
    private static final int buttonLeft = UiLayout.midWidth - inputWidth / 2;
    private static final int buttonRight = UiLayout.midWidth + inputWidth / 2;

    private static final int messageWidth = (int) (designWidth * 0.9f);
    private static final int messageLeft = UiLayout.midWidth - messageWidth / 2;
    private static final int messageRight = UiLayout.midWidth + messageWidth / 2;
    private static final int messageTop = backgroundTop + fieldSpacing;
    private static final int formWidth = (int) (designWidth * 0.85f);
    private static final int formLeft = UiLayout.midWidth - formWidth / 2;
    private static final int formRight = UiLayout.midWidth + formWidth / 2;
    /**
     * Rows are stacked upward from the dialog's bottom edge, so the "Top" values below lie beneath
     * the matching "Bottom" values on screen. With dialogBottom at 500 and 1 dp = 1 px, the button
     * row spans 440..490.
     */
    private static final int buttonRowBottom = dialogBottom - bottomInset;
    private static final int buttonRowTop = buttonRowBottom - buttonStep;
    private static final int secondRowTop = buttonRowTop - bottomInset;

    /**
     * Continuing the example, the lower field row spans 385..430 (thirdRowTop..secondRowTop) and
     * the upper one spans 330..375 (thirdRowBottom..secondRowBottom).
     */
    private static final int thirdRowTop = secondRowTop - rowHeight;
    private static final int secondRowBottom = thirdRowTop - rowSpacing;
    private static final int thirdRowBottom = secondRowBottom - rowHeight;
    /**
     * These are the midpoints of the two field rows. In the example, centerBottom = 357 and
     * centerTop = 402, so a lone field is 45 px tall and centred between both rows.
     */
    private static final int centerTop = (secondRowBottom + secondRowTop)/2;
    private static final int centerBottom = (thirdRowBottom + thirdRowTop)/2;
    private static final int columnRight = messageRight;

    /**
     * The first two form buttons are each columnWidth wide and are placed right to left from
     * messageRight with a columnGap between them. The third button runs from messageLeft to half a
     * column left of screen centre.
     */
    private static final int columnMiddleRight = columnRight - columnWidth;
    private static final int columnMiddleLeft = columnMiddleRight - columnGap;
    private static final int columnLeft = columnMiddleLeft - columnWidth;
    private static final int thirdColumnLeft = messageLeft;

    private static final int thirdColumnRight = UiLayout.midWidth - columnWidth / 2;
    private static final int messageLineBottom = thirdRowTop - fieldSpacing;
    private static final int messageBottom = buttonRowTop - fieldSpacing;
    private static final int webTop = messageTop;
    private static final int webRight = messageRight;

    private static final int webBottom = dialogBottom - fieldSpacing;
    private static final int webLeft = messageLeft;

	/**
	 * The stack for telling what menu is on top
	 */
	public static Stack<ModalMenu> modalStack = new Stack<ModalMenu>();
	
	/**
	 * Set by initViews before any child is added, and then used by the constructor and by onLayout
	 * to choose the arrangement.
	 */
	ScreenType type;
	/**
	 * Static, so a single reference is shared by every instance. Each WEBVIEW modal replaces it,
	 * and onLayout positions whichever button was built last.
	 */
	private static ImageButton doneButton;
	
	// various edit fields, text views, and image buttons used by a modal menu
	private TextView titleView;	
	private ArrayList<MenuButton> buttons;
	/**
	 * The constructor assigns exactly one of editFields and checkBoxes from the caller's list, and
	 * the other one stays null.
	 */
	private ArrayList<View> editFields;
	private ArrayList<View> checkBoxes;
	
	private WebView webView;

	// title text fields
	private String text = "<none set>";
	/**
	 * Title strip bounds. dispatchDraw centres the title text in this rectangle.
	 */
	private RectF titleRect;
	private float textBaselineOffset = 0;

	// various background images	
	private Bitmap backgroundTile;
	private ImageView backgroundView, leftTabView, titleShadowView, rightTabView;

    private RectF borderRect;
    private Paint borderPaint, shadowPaint, dimPaint;
    private Paint titlePaint, textPaint;
	/**
	 * Kept so that dismiss can notify the parent when this modal is popped.
	 */
	ViewGroup parent;
	
	/**
	 * Returns a modal even when validation fails, because every exception is caught below and only
	 * logged, so the caller still pushes and shows it.
	 */
	private ModalMenu(Context context, ViewGroup parent, String tag, String title,
                      ScreenType screenType, ArrayList<MenuButton> buttons,
                      TextView titleTextView, ArrayList<View> fieldsOrCheckboxes,
                      String html) {
		super(context);
		try {

		// The tag must be set before initViews, because initViews asks isBottomModal to decide
		// whether to prepare the backdrop paints.
		setTag(tag);
		// initViews adds the background image views first, so they sit beneath every child added
		// later.
		initViews(screenType, title);
		backgroundTile = BitmapFactory.decodeResource(getResources(), R.drawable.striped_tiled_background_dark);
		this.buttons = buttons;
		this.parent = parent;
		// A list counts as check boxes only when its first element's exact class is CheckBox. A
		// subclass, or a null first element, sends the whole list to editFields.
		if (fieldsOrCheckboxes != null && fieldsOrCheckboxes.size() > 0 && fieldsOrCheckboxes.get(0) != null && fieldsOrCheckboxes.get(0).getClass().equals(CheckBox.class)) {
	    	this.checkBoxes = fieldsOrCheckboxes;
		} else {
			this.editFields = fieldsOrCheckboxes;
		}
		
        // main modal menu title text view
        if (titleTextView != null) {
            this.titleView = titleTextView;
            styleTitle(titleView);
            addView(this.titleView);
        }
		
		// add each button to the modal menu
        if(type == ScreenType.MENU) {
            // MENU needs a non-null button list. A null list throws inside the try and ends up in
            // the catch below.
            for(Button b: this.buttons) {
                styleMenuButton(b);
            	addView(b);
            }
        }
        else if(type == ScreenType.MESSAGE)
        {
            if(this.buttons != null) {
                // A MESSAGE modal accepts a null list or a list of at most one button. onLayout
                // places only the first button.
                if(this.buttons.size() > 1) {
                    throw new Exception("ModalMenuType.MESSAGE should only be given 0 or 1 buttons in its modalMenuButton ArrayList, but was given some other number of buttons.");
                }
                else {
                    for(Button b: this.buttons) {
                        styleMessageButton(b);
                        addView(b);
                    }
                }
            }
        }

        else if(type == ScreenType.FORM)
		{
			// FORM needs 2 or 3 buttons. Any other count, or a null list, reaches the exception at
			// the end of this branch.
			if(this.buttons != null && !(this.buttons.size() <= 1) && !(this.buttons.size() >= 4)) {
                for(Button b: this.buttons) {
                    styleMessageButton(b);
                    addView(b);
                }

                // Edit fields are accepted only in groups of 1 or 2. A list with more entries
                // falls through to the check-box test and then to the exception.
                if (this.editFields != null && this.editFields.size() >= 1 && this.editFields.size() <= 2) {
                    for (View v : this.editFields) {
                        // Entries that are not EditText are still added, just without styling.
                        if (v instanceof EditText) {
                            styleEditText((EditText) v);
                        }
                        addView(v);
                    }
				}
                else if (this.checkBoxes != null && this.checkBoxes.size() > 0) {
                    // Any positive number of check boxes is added, but onLayout positions only
                    // lists of size 1 or 2.
                    for (View v : this.checkBoxes) {
                        if (v instanceof CheckBox) {
                        	styleCheckBox((CheckBox) v);
                        }
                        addView(v);
                    }
				}
				else {
                    throw new Exception("modalMenuFields array not specified correctly... ModalMenuType.FORM requires either 1 or 2 editTexts populating the array.");
                }
			}
			else {
                throw new Exception("modalMenuButtons array not specified correctly... ModalMenuType.FORM requires either 2 or 3 buttons populating the array.");
            }
		}
		
		else if(type == ScreenType.WEBVIEW)
		{
            // WEBVIEW ignores the button and field lists. Its only control is the done button,
            // which dismisses whatever modal is on top of the stack.
            doneButton = new ImageButton(FreshAiR.getCurrent());
            doneButton.setBackgroundResource(R.drawable.done_button);
            doneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModalMenu.dismiss();
                }
            });
            addView(doneButton);

            webView = new WebView(context);
            final WebSettings settings = webView.getSettings();
            // JavaScript is turned on so that the page can call the JsBridge registered below
            // under the name "Android".
            settings.setJavaScriptEnabled(true);
            // The HTML is given a fixed base URL, so relative references in the page resolve
            // against it.
            webView.loadDataWithBaseURL("silly://code/is/silly", html, "text/html", "utf-8", "");
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.addJavascriptInterface(new JsBridge(this), "Android");
            addView(webView);
		}
		
		// not found
		else {
			// A null type also ends up here, because none of the equality tests match it.
			throw new Exception("ModalMenuType specified is not found");
		}
	} catch (Exception e) {
		// Failures are only logged. Views added before the failure stay, and the half-built modal
		// is still returned to showModal.
		Logger.info("Modal Menu constructor failed with following reason: "+e.getLocalizedMessage());
		e.getMessage();
		e.printStackTrace();
	}
	}
	
	/**
	 * Each convenience overload passes null for the later arguments and ends in showModal.
	 */
	public static void showMenu(ViewGroup parent, String title, ScreenType screenType, ArrayList<MenuButton> buttons) {
		showMenuWithTitle(parent, title, screenType, buttons, null);
	}
	
	public static void showMenuWithTitle(ViewGroup parent, String title, ScreenType screenType, ArrayList<MenuButton> buttons, TextView titleTextView) {
		showMenuWithFields(parent, title, screenType, buttons, titleTextView, null);
	}
	
	/**
	 * Despite the parameter name, editFields may hold check boxes; the constructor sorts that out
	 * by the class of the first element.
	 */
	public static void showMenuWithFields(ViewGroup parent, String title, ScreenType screenType, 
                                   ArrayList<MenuButton> buttons, TextView titleTextview, ArrayList<View> editFields) {
		showModal(parent, title, screenType, buttons, titleTextview, editFields, null);
	}
	
	/**
	 * Only the HTML is passed on, so screenType should be WEBVIEW; any other type fails the
	 * constructor's checks and is logged.
	 */
	public static void showWebView(ViewGroup parent, String title, ScreenType screenType, String html) {
		showModal(parent, title, screenType, null, null, null, html);
	}
	
	public static void showModal(ViewGroup parent, String title, ScreenType screenType, 
			ArrayList<MenuButton> buttons, TextView titleTextview, ArrayList<View> editFields, String html) {
		
		// The tag is decided before the push, so only a modal shown while the stack is empty
		// becomes the bottom modal.
		String tag = modalStack.isEmpty() ? "bottomModal" : null; //we assume that first sent in is the bottom modal
		ModalMenu modalMenu = new ModalMenu(FreshAiR.getCurrent(), parent, tag, title, 
				screenType,  buttons, titleTextview, editFields, html);

        modalStack.push(modalMenu);

		// The host is chosen from FreshAiR's transitioning flag at the time of this call.
		ModalMenu.addToHost(modalMenu);
		
        // The parent's done button is shown only while the bottom modal is the one being shown.
        if (parent instanceof VisibilityListener) {
            ((VisibilityListener) parent).setDoneButtonVisible(modalMenu.isBottomModal());
        }

        //force its layout
        modalMenu.layout(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
    }



	/**
	 * Pops and removes the top modal. On an empty stack it does nothing.
	 */
	public static void dismiss() {
		if (!modalStack.isEmpty()) {
			ModalMenu modalMenu = modalStack.pop();
			ModalMenu.removeFromHost(modalMenu);
			
	        // Audio controls are shown again when the bottom modal is dismissed. The background
	        // bitmap is recycled only on this branch, when the parent is a VisibilityListener.
	        if (modalMenu.parent instanceof VisibilityListener) {
	            ((VisibilityListener) modalMenu.parent).setAudioControlsVisible(modalMenu.isBottomModal());
	            modalMenu.recycle();
	        }

		}
	}
	
	/**
	 * Each dismiss pops exactly one entry, so the loop ends once the stack is empty.
	 */
	public static void dismissAll() {
		while (!modalStack.isEmpty()) {
			dismiss();
		}
	}
	
	public boolean isBottomModal() {
		// True only when the tag's text is exactly "bottomModal".
		return getTag() != null && getTag().toString().compareTo("bottomModal") == 0;
	}
	
	private static void addToHost(ModalMenu menu) {
		if (FreshAiR.getInstance().transitioning) {
			GameController.getInstance().addView(menu);
		} else {
			FrontendView.getInstance().addView(menu);
		}
	}
	
	/**
	 * In the frontend case the removal is posted to the UI thread and so runs later, while the
	 * transition case removes the view straight away.
	 */
	private static void removeFromHost(final ModalMenu menu) {
		if (FreshAiR.getInstance().transitioning) {
			GameController.getInstance().removeView(menu);
		} else {
			FreshAiR.getInstance().runOnUiThread(new Runnable() {
				@Override public void run() {
					FrontendView.getInstance().removeView(menu);					
				} });
		}
	}
	
	/**
	 * Stack.peek throws EmptyStackException when no modal is shown.
	 */
	public static void disableTopMenu() {
		disableMenu(ModalMenu.modalStack.peek());
	}
	
	/**
	 * Disables buttons and EditText fields only; check boxes, other field views and the done
	 * button stay active.
	 */
	private static void disableMenu(ModalMenu menu) { //we disable it so it can't be tapped
		if (menu.buttons != null) {
			for (MenuButton button : menu.buttons) {
				button.setEnabled(false);
			}
		}
		
		if (menu.editFields != null) {
			for (View v : menu.editFields) {
				if (v instanceof EditText) {
					v.setEnabled(false);
				}
			}
		}
	}
	
	
	public static void enableTopMenu() {
		enableMenu(ModalMenu.modalStack.peek());
	}
	
	/**
	 * The exact mirror of disableMenu, touching the same buttons and EditText fields.
	 */
	private static void enableMenu(ModalMenu menu) {
		if (menu.buttons != null) {
			for (MenuButton button : menu.buttons) {
				button.setEnabled(true);
			}
		}

		if (menu.editFields != null) {
			for (View v : menu.editFields) {
				if (v instanceof EditText) {
					v.setEnabled(true);
				}
			}
		}
	}

    /**
     * Initializes the views used by the modalMenu and sets up how they are displayed.
     *
     * @param type - the type of ModalMenu that this is
     * @param title - the title of this ModalMenu
     */
    private void initViews(ScreenType type, String title) {
        this.type = type;
        if (isBottomModal()) {
            // ViewGroups skip onDraw unless this flag is cleared, so only the bottom modal gets
            // the backdrop and border painted.
            setWillNotDraw(false);
            borderRect = new RectF(dialogLeft, dialogTop, dialogRight, dialogBottom);
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setARGB(255, 0, 0, 0);
            shadowPaint = new Paint();
            // A 30 dp black blur around the dialog rectangle draws a soft shadow over the dimmed
            // backdrop.
            shadowPaint.setShadowLayer(AppUtils.dpToPx(30), 0, 0, 0xFF000000);
            dimPaint = new Paint();
            // An alpha of 0x66 (40%) dims every backdrop tile drawn with this paint.
            dimPaint.setAlpha(0x66);
        }

        leftTabView = new ImageView(FreshAiR.getCurrent());
        leftTabView.setBackgroundResource(R.drawable.tab_view_background);

        addView(leftTabView);


        rightTabView = new ImageView(FreshAiR.getCurrent());
        rightTabView.setBackgroundResource(R.drawable.tab_view_background);

        addView(rightTabView);

        backgroundView = new ImageView(FreshAiR.getCurrent());
        backgroundView.setBackgroundResource(R.drawable.modal_background);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(backgroundView);

        titleShadowView = new ImageView(FreshAiR.getCurrent());
        titleShadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        titleShadowView.setImageResource(R.drawable.modal_title_shadow);
        addView(titleShadowView);

        titlePaint = new Paint();
        textPaint = new Paint();
        stylePaint(titlePaint);
        stylePaint(textPaint);

        // titlePaint draws a dark gray outline pass underneath, and textPaint draws the
        // highlight-coloured pass on top in dispatchDraw.
        titlePaint.setShadowLayer(UiLayout.strokeWidth, 0, AppUtils.dpToPx(1), UiLayout.darkGrayColor);
        textPaint.setColor(UiLayout.highlightColor);
        textPaint.setShadowLayer(AppUtils.dpToPx(1), 0, 0, 0xFF000000);

        this.text = title;
        titleRect = new RectF(titleLeft, titleTop, titleRight, titleBottom);
        // The ascent is negative, so this offset is negative. For example, ascent -23 and descent
        // 6 give -8.5, and the baseline sits 8.5 px below the centre, which centres the glyphs
        // vertically.
        textBaselineOffset = (titlePaint.descent() + titlePaint.ascent()) / 2;
    }

    /**
     * Both title paints share a bold sans typeface, centred alignment and a 25 dp size, so their
     * two passes line up exactly.
     */
    private void stylePaint(Paint paint) {
        paint.setTypeface(Typeface.create("Sans", Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTextSize(AppUtils.dpToPx(25));
    }

    /**
     * Frees the tiled backdrop bitmap. onDraw must not run after this, because it draws that
     * bitmap.
     */
    public void recycle() {
        backgroundTile.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isBottomModal()) {
            // Tiles the bitmap from the top-left corner until it covers the whole screen, with
            // partial tiles at the right and bottom edges.
            float width = (float)backgroundTile.getWidth(), height = (float)backgroundTile.getHeight();
            for (float x = 0; x < UiLayout.screenWidth; x += width) {
                for (float y = 0; y < UiLayout.screenHeight; y += height) {
                    canvas.drawBitmap(backgroundTile, x, y, dimPaint);
                }
            }

            // The border stroke and the shadow fill share the dialog rectangle, so the shadow blur
            // spreads out from the dialog edges.
            canvas.drawRect(borderRect, borderPaint);
            canvas.drawRect(borderRect, shadowPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing the title after super.dispatchDraw puts it above every child view, and the two
        // passes at the same point layer the text over its outline.
        canvas.drawText(text,
                titleRect.centerX(),
                titleRect.centerY() - textBaselineOffset,
                titlePaint);
        canvas.drawText(text,
                titleRect.centerX(),
                titleRect.centerY() - textBaselineOffset,
                textPaint);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Fixed coordinates are used instead of the l, t, r, b arguments, which works because
        // showModal lays the modal out across the full screen.
        leftTabView.layout(titleLeft, titleTop, titleRight, titleBottom);
        backgroundView.layout(backgroundLeft, backgroundTop, backgroundRight, backgroundBottom);
        rightTabView.layout(leftTabLeft, leftTabTop, leftTabRight, leftTabBottom);
        titleShadowView.layout(shadowLeft, shadowTop, shadowRight, shadowBottom);

        if (type == ScreenType.MENU) {
            // MENU buttons stack downward from firstButtonTop in steps of buttonHeight +
            // buttonSpacing. With 60 and 10, the second button starts 70 px below the first.
            int top = firstButtonTop;
            int bottom = top;
            for(MenuButton button : buttons) {
                bottom = top + buttonHeight;
                button.layout(buttonLeft, top, buttonRight, bottom);
                top += buttonHeight + buttonSpacing;
            }
        } else if (type == ScreenType.MESSAGE) {
            // The message text fills the body from just below the title strip down to just above
            // the single button row.
            int top = messageTop;
            int bottom = messageBottom;

            if (titleView != null) {
	            titleView.layout(messageLeft, top, messageRight, bottom);
            }

            if (buttons != null && !buttons.isEmpty())
                buttons.get(0).layout(buttonLeft, buttonRowTop, buttonRight, buttonRowBottom);
        } else if (type == ScreenType.FORM) {
            // The third button, when present, goes in the left slot, and the first two go in the
            // right-hand columns.
            if (buttons.size() == 2) {
                buttons.get(0).layout(columnLeft, buttonRowTop, columnMiddleLeft, buttonRowBottom);
                buttons.get(1).layout(columnMiddleRight, buttonRowTop, columnRight, buttonRowBottom);
            } else if (buttons.size() == 3) {
                buttons.get(0).layout(columnLeft, buttonRowTop, columnMiddleLeft, buttonRowBottom);
                buttons.get(1).layout(columnMiddleRight, buttonRowTop, columnRight, buttonRowBottom);
                buttons.get(2).layout(thirdColumnLeft, buttonRowTop, thirdColumnRight, buttonRowBottom);
            }

            if (editFields != null) {
                if (editFields.size() == 1) {
                	// A single field spans from centerBottom to centerTop, which puts it midway
                	// between the two field rows.
                	int top = centerBottom;
                    int bottom = centerTop;
                	editFields.get(0).layout(formLeft, top, formRight, bottom);
                    if (titleView != null) {
                        titleView.layout(messageLeft, messageTop, messageRight, messageLineBottom);
                    }
                } else if (editFields.size() == 2) {
                		int top = thirdRowBottom;
                		int bottom = secondRowBottom;
                    	
                        editFields.get(0).layout(formLeft, top, formRight, bottom);
                        editFields.get(1).layout(formLeft, thirdRowTop, formRight, secondRowTop);
                
                    if (titleView != null) {
                        titleView.layout(messageLeft, messageTop, messageRight, messageLineBottom);
                    }
                }
            } else if(checkBoxes.size() == 1) {
            	// The check-box branches run only when editFields is null, that is, when the
            	// constructor classified the list as check boxes.
            	int top = thirdRowBottom;
            	int bottom = secondRowBottom;
            	checkBoxes.get(0).layout(formLeft, top, formRight, bottom);
                if (titleView != null) {
                    titleView.layout(messageLeft, messageTop, messageRight, messageLineBottom);
                }
            	
            } else if(checkBoxes.size() == 2) {    
            	checkBoxes.get(0).layout(formLeft, thirdRowBottom, formRight, secondRowBottom);
            	checkBoxes.get(1).layout(formLeft, thirdRowTop, formRight, secondRowTop);
                if (titleView != null) {
	              titleView.layout(messageLeft, messageTop, messageRight, messageLineBottom);
                }
            }
        } else if(type == ScreenType.WEBVIEW) {
            // The done button sits in the title strip, 7 dp in from the dialog's right edge. Its
            // width comes from the drawable's minimum width and its height is fixed at 40 dp.
            int top = doneButtonTop;
            int right = dialogRight - AppUtils.dpToPx(7);
            int left = right - doneButton.getBackground().getMinimumWidth();
            int bottom = top + AppUtils.dpToPx(40);
            doneButton.layout(left, top, right, bottom);

            if (webView != null) {
                webView.layout(webLeft, webTop, webRight, webBottom);
            }
        }
    }

    /**
     * Children handle touches first; any event that falls through is consumed here, so views
     * beneath the modal never receive it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume all events reaching us (for modality)
        return true;
    }

    //STYLING

	private void styleTitle(TextView title) {
        // Multi-line text lets long MESSAGE and FORM titles wrap inside their layout rectangle.
        title.setSingleLine(false);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		title.setTextColor(Color.BLACK);
	}

	/**
	 * MENU buttons use a 25 dp centred label, while styleMessageButton uses 20 dp with no gravity
	 * change.
	 */
	public static void styleMenuButton(Button button) {
		button.setBackgroundResource(R.drawable.modal_menu_button_normal);
		button.setTextColor(Color.GRAY);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		button.setTypeface(Typeface.SANS_SERIF);
	}
	
	/**
	 * selectButton and highlightButton set the same selected background.
	 */
	public static void selectButton(Button button) {
		button.setBackgroundResource(R.drawable.modal_menu_button_selected);
	}

    private void styleEditText(EditText editText) {
        editText.setBackgroundColor(Color.WHITE);
        editText.setTextColor(Color.BLACK);
        // This background resource replaces the white colour set two lines above.
        editText.setBackgroundResource(R.drawable.edit_style);
        editText.setCursorVisible(true);
    }
    
    /**
     * Only the text colour changes; the check box keeps its default button drawable.
     */
    private void styleCheckBox(CheckBox checkBox) {
    	checkBox.setTextColor(Color.BLACK);
    }

	public static void highlightButton(Button button) {
		button.setBackgroundResource(R.drawable.modal_menu_button_selected);
	}
	
	public static void styleMessageButton(Button button) {
		button.setBackgroundResource(R.drawable.modal_menu_button_normal);
		button.setTextColor(Color.GRAY);
		button.setTypeface(Typeface.SANS_SERIF);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
	}
}
