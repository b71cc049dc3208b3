/*
 * A single shared detail panel for one reality that shows its cover, title, location, author and
 * description, with either a play button or a buy button depending on unlock state. bind() loads a
 * reality into the widgets and has to run before any play or buy tap, because open() and
 * purchase() read the reality and purchaseKey that it sets. Layout is worked out by hand in
 * onLayout from fixed dp sizes and the screen width, and dispatchDraw paints a dark header band
 * and a fainter body tint beneath the children. When the purchase manager reports an unlock for
 * the shown reality, the view rebinds itself on the UI thread so the play button replaces the buy
 * button.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.billing.BillingClient;
import com.pellefen.vstemystery.billing.PurchaseManager;
import com.pellefen.vstemystery.billing.UnlockCallback;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.AsyncImageView;
import com.pellefen.vstemystery.support.LabelView;
import com.pellefen.vstemystery.support.Logger;

import java.text.NumberFormat;
import java.util.HashMap;

public class RealityInfoView extends ViewGroup implements UnlockCallback {

    /**
     * Created lazily by getInstance() and cleared by release(); because the constructor is
     * private, getInstance() is the only way to get the view.
     */
    private static RealityInfoView instance = null;

    /**
     * Pixel sizes converted from dp once, when the class loads; with a 98dp header and 10dp
     * padding, the cover is 118dp wide and 98 - 2*10 = 78dp tall.
     */
    private static final int coverWidth = AppUtils.dpToPx(118);
    private static final int headerHeight = AppUtils.dpToPx(98);
    private static final int padding = AppUtils.dpToPx(10);

    /**
     * Title row size; the location and author rows are stacked directly beneath it in onLayout.
     */
    private static final int titleTextSize = AppUtils.dpToPx(38);
    private static final int titleHeight = AppUtils.dpToPx(38);
    private static final int locationTextSize = AppUtils.dpToPx(12);
    private static final int locationHeight = AppUtils.dpToPx(22);
    private static final int authorTextSize = AppUtils.dpToPx(10);
    private static final int authorHeight = AppUtils.dpToPx(22);

    /**
     * Play and buy share one slot: a square icon buttonWidth on a side, with a label row
     * buttonHeight tall that overlaps the icon by buttonOverlap, so the slot is 60 + 35 - 5 = 90dp
     * tall.
     */
    private static final int buttonWidth = AppUtils.dpToPx(60);
    private static final int buttonTextSize = AppUtils.dpToPx(12);

    private static final int buttonHeight = AppUtils.dpToPx(35);
    private static final int buttonOverlap = AppUtils.dpToPx(5);

    private AsyncImageView coverImage;
    private LabelView titleLabel;
    private LabelView locationLabel;
    private LabelView authorLabel;
    private LinearLayout playButton;
    private ImageView playImage;
    private LabelView playLabel;
    private LabelView buyLabel;
    private LinearLayout buyButton;
    private ImageView buyImage;
    TextView descriptionHeading;
    TextView descriptionText;
    TextView locationLink;

    DescriptionScrollView descriptionScroll;

    /**
     * Static paints shared by every instance; each time the constructor runs, it sets them up
     * again.
     */
    private static final Paint darkPaint = new Paint();
    private static final Paint fadePaint = new Paint();
    private static final Paint whitePaint = new Paint();
    private static final Paint glowPaint = new Paint();

    /**
     * Product id built from the bound reality's id in bind(); purchase() launches the flow with
     * it, and PurchaseListener uses it when the store returns an empty SKU.
     */
    String purchaseKey;

    private static final int strokeWidth = AppUtils.dpToPx(1);
    /**
     * Cover frame, one stroke width larger than the cover on every side, so the white fill and
     * glow drawn beneath the image show as a 1dp rim around it.
     */
    private static final Rect coverBounds = new Rect(padding - strokeWidth,
            padding - strokeWidth,
            padding + coverWidth + strokeWidth,
            headerHeight - padding + strokeWidth);

    /**
     * Reality currently shown and whether it is being resumed; the listeners read them, and
     * RebindRunnable uses them to bind again with the same values.
     */
    Reality reality;
    boolean resumed = false;

    private BillingClient billing;

    private RealityInfoView(Context context) {
        super(context);

        // Registers this view as the purchase manager's listener, which is the UnlockCallback role
        // that onProductUnlocked fills.
        PurchaseManager.getInstance().setListener(this);

        // Tiles the background bitmap in both directions; release() later recycles this bitmap, so
        // the background has to stay a BitmapDrawable.
        BitmapDrawable bg = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.gameinfo_background));
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.setBackgroundDrawable(bg);

        // The header tint is darker (alpha 165 of 255) than the body tint (alpha 90).
        darkPaint.setARGB(165, 0, 0, 0);
        fadePaint.setARGB(90, 0, 0, 0);

        whitePaint.setColor(Color.WHITE);

        glowPaint.setColor(Color.WHITE);
        glowPaint.setDither(true);
        glowPaint.setAntiAlias(true);
        // OUTER blur draws the 5dp glow only outside the cover frame's edges.
        glowPaint.setMaskFilter(new BlurMaskFilter(AppUtils.dpToPx(5), BlurMaskFilter.Blur.OUTER));

        coverImage = new AsyncImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(coverImage);

        titleLabel = new LabelView(context);
        titleLabel.setTextSize(titleTextSize);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setShadowLayer(AppUtils.dpToPx(3), AppUtils.dpToPx(2), AppUtils.dpToPx(2), Color.BLACK);
        titleLabel.setTypeface(null, Typeface.BOLD);
        titleLabel.setSingleLine(true);
        this.addView(titleLabel);

        locationLabel = new LabelView(context);
        locationLabel.setTextSize(locationTextSize);
        locationLabel.setTextColor(Color.WHITE);
        locationLabel.setShadowLayer(AppUtils.dpToPx(2), AppUtils.dpToPx(1), AppUtils.dpToPx(1), Color.BLACK);
        locationLabel.setSingleLine(true);
        this.addView(locationLabel);

        authorLabel = new LabelView(context);
        authorLabel.setTextSize(authorTextSize);
        authorLabel.setTextColor(Color.WHITE);
        authorLabel.setShadowLayer(AppUtils.dpToPx(2), AppUtils.dpToPx(1), AppUtils.dpToPx(1), Color.BLACK);
        authorLabel.setTypeface(null, Typeface.ITALIC);
        authorLabel.setSingleLine(true);
        this.addView(authorLabel);

        playButton = new LinearLayout(context);
        playButton.setOrientation(LinearLayout.VERTICAL);
        playButton.setOnClickListener(new PlayClickListener(this));

        playImage = new ImageView(context);

        playImage.setImageResource(R.drawable.play_game);

        playLabel = new LabelView(context);
        playLabel.setTextSize(buttonTextSize);
        playLabel.setTextColor(Color.WHITE);
        playLabel.setShadowLayer(AppUtils.dpToPx(2), AppUtils.dpToPx(1), AppUtils.dpToPx(1), Color.BLACK);
        playLabel.setTypeface(null, Typeface.BOLD);
        playLabel.setSingleLine(true);
        playLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        // Button labels are refit and measured before any text is set; bind and onLayout refit
        // them again once text and bounds are known.
        playLabel.refitText();
        playLabel.measure(buttonWidth, buttonHeight);

        buyLabel = new LabelView(context);
        buyLabel.setTextSize(buttonTextSize);
        buyLabel.setTextColor(Color.WHITE);
        buyLabel.setShadowLayer(AppUtils.dpToPx(2), AppUtils.dpToPx(1), AppUtils.dpToPx(1), Color.BLACK);
        buyLabel.setTypeface(null, Typeface.BOLD);
        buyLabel.setSingleLine(true);
        buyLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        buyLabel.refitText();
        buyLabel.measure(buttonWidth, buttonHeight);

        // Each button is a vertical stack with the icon over the label; onLayout positions both
        // children by hand.
        playButton.addView(playImage);
        playButton.addView(playLabel);

        this.addView(playButton);

        // The buy button sits in the same slot as the play button, and bind makes only one of them
        // visible and clickable.
        buyButton = new LinearLayout(context);
        buyButton.setOrientation(LinearLayout.VERTICAL);

        buyButton.setOnClickListener(new BuyClickListener(this));

        buyImage = new ImageView(context);
        buyImage.setImageResource(R.drawable.buy_button);

        buyButton.addView(buyImage);
        buyButton.addView(buyLabel);

        this.addView(buyButton);

        // Description area: a heading, an optional map link and the body text, stacked vertically
        // inside the fading scroll view.
        descriptionScroll = new DescriptionScrollView(context);

        LinearLayout sl = new LinearLayout(context);
        sl.setOrientation(LinearLayout.VERTICAL);
        sl.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) );
        sl.setBaselineAligned(false);

        descriptionHeading = new TextView(context);
        descriptionHeading.setText("Description");
        descriptionHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        descriptionHeading.setTextColor(Color.WHITE);
        descriptionHeading.setShadowLayer(AppUtils.dpToPx(2), AppUtils.dpToPx(1), AppUtils.dpToPx(1), Color.BLACK);
        descriptionHeading.setTypeface(null, Typeface.BOLD);
        descriptionHeading.setPadding(padding, padding, padding, 0);
        descriptionHeading.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) );

        locationLink = new TextView(context);
        locationLink.setTextColor(Color.WHITE);
        locationLink.setText("View Location");
        locationLink.setShadowLayer(AppUtils.dpToPx(2), AppUtils.dpToPx(1), AppUtils.dpToPx(1), Color.BLACK);
        locationLink.setPadding(padding, 0,padding, padding);
        locationLink.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) );
        locationLink.setPaintFlags(locationLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Stays hidden until bind finds a location on the reality.
        locationLink.setVisibility(View.GONE);

        descriptionText = new TextView(context);
        descriptionText.setTextColor(Color.WHITE);
        descriptionText.setShadowLayer(AppUtils.dpToPx(2), AppUtils.dpToPx(1), AppUtils.dpToPx(1), Color.BLACK);
        descriptionText.setPadding(padding, 0,padding, padding);
        descriptionText.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) );
        descriptionText.setTextSize(20);

        sl.addView(descriptionHeading);
        sl.addView(locationLink);
        sl.addView(descriptionText);

        descriptionScroll.addView(sl);

        this.addView(descriptionScroll);

        billing = BillingClient.getInstance();
    }

    /**
     * Attaching to a window runs no extra setup; all wiring happens in the constructor.
     */
    @Override
    protected void onAttachedToWindow() {
    }

    /**
     * Starts the billing purchase flow for purchaseKey, with PurchaseListener handling the result.
     * The view's context must be an Activity. Any exception is only printed, so a failed launch
     * leaves the buy button as it was.
     */
    public void purchase() {
        try {
            billing = BillingClient.getInstance();
            PurchaseListener myListener = new PurchaseListener(this);

            Logger.logWithPrefix("trying to buy " + purchaseKey);
            billing.launchPurchaseFlow((Activity) getContext(), this.purchaseKey, 10001, myListener, "mypurchasetoken");

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds only when the unlocked product maps back to the shown reality's id; an empty SKU or
     * no bound reality is ignored. The rebind is posted to the UI thread because views may only be
     * changed there.
     */
    @Override
    public void onProductUnlocked(String skuId) {
        if ( this.reality != null && skuId.length() > 0 && PurchaseManager.getInstance().parseProductId(skuId) == this.reality.id ) {
            ( (Activity)this.getContext() ).runOnUiThread( new RebindRunnable(this) );
        }
    }

    /**
     * Chooses how to start the bound reality, which must not be null. A resume continues the saved
     * game. A non-working version (any version other than w, ignoring case) that is also among the
     * user's own games asks which version to run. A version exactly equal to w that is invalid
     * shows an error. Anything else starts fresh. E.g. version 3 in the user's games gets the
     * dialog, while version 3 elsewhere starts directly.
     */
    public void open() {
        if ( resumed ) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("title", this.reality.title);
            params.put("gameVersion", this.reality.version);
            FlurryAgent.logEvent("StartReality_Resume", params, true);

            FreshAiR.getInstance().resumeGame(reality);
        } else if ( !reality.version.equalsIgnoreCase( "w" ) && GameListController.getInstance().getUserGames().contains(reality) ) {

            new AlertDialog.Builder(getContext())
            .setMessage( "Two versions of this Reality exist: The version you most recently published, and the current working version you have edited in the FreshAiR Editor. Which version would you like to start?" )
                    .setTitle("Which Version?")
                    .setPositiveButton("Published", new PublishedVersionListener(this) )
                    .setNegativeButton("Working", new WorkingVersionListener(this) )
                    .show();

        } else if (reality.version.equals( "w" ) && !reality.isValid) {

            AppUtils.showMessage( getContext(), "Reality Saved With Errors", "It appears this Reality has been saved with errors in the FreshAiR Editor and isn't valid. Please visit editor.arplatform.example to fix the errors and then try loading again.", new OkListener(this) );

        } else {
            startNewReality( reality );
        }
    }

    /**
     * Logs a start event with title and version, then starts the game; the version-choice
     * listeners call it too, and may pass a new reality marked w instead of the bound one.
     */
    void startNewReality(Reality gameMeta) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", gameMeta.title);
        params.put("gameVersion", gameMeta.version);
        FlurryAgent.logEvent("StartReality_New", params, true);

        FreshAiR.getInstance().startGame(gameMeta);

    }

    /**
     * Builds the single view lazily against the current context; synchronized so that concurrent
     * first calls create only one view.
     */
    public static synchronized RealityInfoView getInstance() {
        if (instance == null ) {
            instance = new RealityInfoView( FreshAiR.getCurrent() );
        }
        return instance;
    }

    /**
     * Recycles the tiled background bitmap and drops the shared instance, so the next
     * getInstance() builds a new view; this view must not be drawn afterwards.
     */
    public void release() {
        ( (BitmapDrawable)getBackground() ).getBitmap().recycle();
        instance = null;
    }

    /**
     * Loads a reality into every widget and chooses between play and buy; a null reality only
     * stores the fields and changes nothing on screen.
     */
    public void bind(Reality gameMeta, boolean resume) {
        this.reality = gameMeta;
        this.resumed = resume;


        if ( this.reality != null ) {
            this.purchaseKey = PurchaseManager.getInstance().buildProductId(this.reality.id);

            if ( this.resumed ) {
                playLabel.setText( "Resume" );
            } else {
                playLabel.setText( "Play" );
            }

            coverImage.setImageUriNoFade( this.reality.getThumbnailUri() );

            titleLabel.setText( this.reality.title );

            if( this.reality.locationName.compareTo("") == 0 ) {
                locationLabel.setText( "Location: Play Anywhere" );
            } else {
                locationLabel.setText("Location: " + this.reality.locationName);
            }

            authorLabel.setText( "by " + this.reality.author );

            descriptionText.setText( this.reality.description );

            // The map link is shown only when coordinates exist, because MapLinkListener reads the
            // location's latitude and longitude.
            if ( gameMeta.location != null ) {
                locationLink.setVisibility( View.VISIBLE );
                locationLink.setOnClickListener(new MapLinkListener(this, gameMeta));
            } else {
                locationLink.setVisibility( View.GONE );
            }

            // Fits each label to its current bounds; on a first bind before layout these sizes may
            // still be zero, and onLayout refits the button labels afterwards.
            titleLabel.fitText( titleLabel.getWidth(), titleLabel.getHeight() );
            authorLabel.fitText( authorLabel.getWidth(), authorLabel.getHeight() );
            locationLabel.fitText( locationLabel.getWidth(), locationLabel.getHeight() );
            playLabel.fitText(playLabel.getWidth(), playLabel.getHeight());
            buyLabel.fitText(buyLabel.getWidth(), buyButton.getHeight());

            // show the buy button only while the reality is still locked
            PurchaseManager pm = PurchaseManager.getInstance();
            String key = pm.buildProductId(this.reality.id);
            // Locked only when neither the purchase manager nor the reality itself marks it
            // unlocked; e.g. an unbought reality priced 1.99 shows the buy button labelled $1.99
            // in a US locale.
            if ( !pm.isProductUnlocked( key ) && !this.reality.unlocked ) {
                // Play becomes INVISIBLE rather than GONE and is also disabled, since both buttons
                // share one spot and only the visible one should take taps.
                playButton.setVisibility(View.INVISIBLE);
                playLabel.setVisibility(View.INVISIBLE);
                NumberFormat format = NumberFormat.getCurrencyInstance();

                buyLabel.setText( format.format( this.reality.price ) );
                buyLabel.setVisibility(View.VISIBLE);
                playButton.setEnabled( false );
                playButton.setClickable( false );

                buyButton.setVisibility(View.VISIBLE);
                buyButton.setEnabled( true );
                buyButton.setClickable( true );
            } else {
                playLabel.setVisibility(View.VISIBLE);
                if ( resumed ) {
                    playLabel.setText( "Resume" );
                } else {
                    playLabel.setText( "Play" );
                }
                playButton.setVisibility(View.VISIBLE);
                playButton.setEnabled( true );
                playButton.setClickable( true );

                buyLabel.setVisibility(View.INVISIBLE);
                buyButton.setVisibility(View.INVISIBLE);
                buyButton.setEnabled( false );
                buyButton.setClickable( false );
            }

            // Refit after the text and visibility changes so the new label text fits its button.
            playLabel.refitText();
            buyLabel.refitText();
        }
    }

    /**
     * Paints the header band, the body tint and the white frame with its glow first, then the
     * children on top, so the cover image hides the frame's middle and leaves only its rim.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawRect(0, 0, UiLayout.screenWidth, headerHeight, darkPaint);
        canvas.drawRect(0, headerHeight, UiLayout.screenWidth, UiLayout.screenHeight, fadePaint);
        canvas.drawRect(coverBounds, whitePaint);
        canvas.drawRect(coverBounds, glowPaint);

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are absolute, taken from the fixed sizes and the screen width, and the l, t,
        // r, b arguments are ignored. On a 360dp screen the title spans 10 + 118 + 10 = 138dp to
        // 360 - 10 - 60 - 10 = 280dp, and the buttons span 290 to 350dp.
        int offset = padding;

        coverImage.layout(offset, offset, offset + coverWidth, headerHeight - offset);
        titleLabel.layout(offset + coverWidth + offset, padding, UiLayout.screenWidth - offset - buttonWidth - offset, padding + titleHeight);
        locationLabel.layout( offset+coverWidth+offset, titleLabel.getBottom(), UiLayout.screenWidth-offset-buttonWidth-offset, titleLabel.getBottom()+locationHeight );
        authorLabel.layout( offset+coverWidth+offset, locationLabel.getBottom(), UiLayout.screenWidth-offset-buttonWidth-offset, locationLabel.getBottom()+authorHeight );
        playButton.layout( UiLayout.screenWidth-offset-buttonWidth, offset,UiLayout.screenWidth-offset,offset+buttonWidth+buttonHeight-buttonOverlap );
        buyButton.layout( UiLayout.screenWidth-offset-buttonWidth, offset,UiLayout.screenWidth-offset,offset+buttonWidth+buttonHeight-buttonOverlap );
        // Positions inside each button are relative to the button: the icon square sits at the
        // top, and the label starts 5dp above the icon's bottom so the two overlap.
        playImage.layout(0, 0, buttonWidth, buttonWidth);
        buyImage.layout(0, 0, buttonWidth, buttonWidth);
        playLabel.layout(0, playImage.getBottom()-buttonOverlap, playImage.getRight(), playImage.getBottom()-buttonOverlap+buttonHeight);
        buyLabel.layout(0, playImage.getBottom()-buttonOverlap, playImage.getRight(), playImage.getBottom()-buttonOverlap+buttonHeight);
        // Refit now that the labels have real bounds.
        playLabel.refitText();
        buyLabel.refitText();

        // The description fills the screen width from the header down to the view's bottom and is
        // measured here with EXACTLY specs; e.g. a view 640dp tall gives a 640 - 98 = 542dp scroll
        // area.
        int width = UiLayout.screenWidth;
        int top = headerHeight;
        int bottom = getHeight();

        int scrollWidth = width-0;
        int scrollHeight = bottom-top;
        int scrollMode = View.MeasureSpec.EXACTLY;
        descriptionScroll.measure(MeasureSpec.makeMeasureSpec(scrollWidth, scrollMode), MeasureSpec.makeMeasureSpec(scrollHeight, scrollMode));
        descriptionScroll.layout(0, top, width, bottom);
    }

    /**
     * super.onMeasure sets this view's own size; of the children only the cover is measured here,
     * at 118 by 78dp, while the description scroll is measured in onLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        coverImage.measure(MeasureSpec.makeMeasureSpec(coverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((headerHeight-(padding*2)), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true; //we consume all touches
    }
}
