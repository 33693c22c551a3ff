/*
 * Singleton container on the main activity that holds page containers in two horizontal slots, one
 * view width apart, and switches between them by scrolling or by animation. A switch first
 * rearranges the slots (swapPages or detachBoth). It then either slides with the Scroller, driven
 * frame by frame from computeScroll, or nests one container inside the other and animates it. In
 * that case the animation's end handler restores the two-slot order through finishSwitchForward or
 * finishSwitchBackward. The direction field, set by each switch that passes the pair check,
 * decides slot order and scroll sense. Screen metrics are read at construction, measured once more
 * at first layout, and kept in preferences.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ScreenMetrics;
import com.calvolia.adapter.ui.AnimationUtil;
import com.calvolia.binary.PageSwitchMonitor;
import com.calvolia.binary.PageSwitchState;
import com.calvolia.binary.WindowView;
import com.calvolia.display.DisplayConfig;
import com.calvolia.event.PageListener;
import com.calvolia.mscapp.MscMain;
import com.calvolia.util.ObjectUtil;

public class PageSwitchLayout extends ViewGroup implements PageListener{

    /**
     * Created lazily by getInstance; showPage reads and rebuilds the slots through it rather than
     * through this.
     */
    private static PageSwitchLayout instance;
    /**
     * Drives the timed horizontal slide and is read in computeScroll.
     */
    private Scroller scroller;
    /**
     * True until the first layout records screen measurements in saveScreenSize, or until
     * initScreenSize finds a saved title height.
     */
    public boolean initialized = true;
    /**
     * 2 slides from slot 0 to slot 1; 3 slides from slot 1 back to slot 0. See computeScroll.
     */
    private int direction = 2;
    /**
     * Slide length in milliseconds used by scrollToPage.
     */
    private final int animDuration = 400;
    /**
     * Bound to the main looper; showPage posts to it when called from another thread.
     */
    public PageSwitchHandler handler;
    /**
     * The page last passed to showPage.
     */
    WindowView page;

    /**
     * initScroller also reads the activity's display metrics and preferences, so the activity must
     * be ready before this runs.
     */
    private PageSwitchLayout(Context context) {
        super(context);
        handler =  new PageSwitchHandler(this, Looper.getMainLooper());
        initScroller(context);
    }

    /**
     * The first call builds the layout on MscMain's activity, and later calls return the same
     * object.
     */
    public static PageSwitchLayout getInstance() {
        if (instance == null) {
            instance = new PageSwitchLayout(MscMain.getActivity());
        }
        return instance;
    }
    
    /**
     * Starts AnimationUtil's scale animation on the current page's container, which is nested
     * inside the target. When it ends, finishSwitchForward unnests them and shows the target in
     * slot 0. Without a lastGroup no animation starts, so the end handler never runs.
     */
    private void animateGroupIn(final ViewGroup lastGroup,final ViewGroup currentGroup){
        final Animation animation = AnimationUtil.createScaleOut(0, 0,0.5f, 0.5f);
        animation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                finishSwitchForward(lastGroup, currentGroup);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
           }});
        if(lastGroup != null){
            lastGroup.setAnimation(animation);
            lastGroup.startAnimation(animation);
        }
    }

    /**
     * Fades the target container, nested inside the current one, from transparent to opaque over
     * 600 ms. finishSwitchForward then leaves the target in slot 0 at scroll 0. It returns without
     * animating when either container or the created animation is null.
     */
    private void animatePageIn( final PageContainer lastPage, final PageContainer currentPage) {
        if (lastPage == null || currentPage == null)
            return;
        final Animation animation = AnimationUtil.createAlpha(0f, 1f, 600);
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    finishSwitchForward(lastPage, currentPage);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
    
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            if (currentPage != null) {
                currentPage.setAnimation(animation);
                currentPage.startAnimation(animation);
            }
        }
    }

    /**
     * Undoes the nesting. Both containers are detached from any parent and their animations
     * cleared, then the second argument goes to slot 0 and the first to slot 1. Scrolling to 0
     * shows the second argument, and the monitor is told the switch ended. Both arguments must be
     * non-null.
     */
    final void finishSwitchForward( ViewGroup lastPage, ViewGroup currentPage) {
        detachBoth(lastPage, currentPage);
        lastPage.clearAnimation();
        currentPage.clearAnimation();
        addView(currentPage, 0);
        addView(lastPage, 1);
        currentPage.invalidate();
        lastPage.invalidate();
        scrollTo(0, 0);
        postInvalidate();
        PageSwitchMonitor.getInstance().onSwitchEnd();
    }

    /**
     * Starts the scale animation on the target group nested inside the current one. When it ends,
     * finishSwitchBackward puts the target in slot 1. Without a target no animation runs and the
     * end handler never fires.
     */
    private void animateGroupOut( final ViewGroup lastGroup, final ViewGroup currentGroup) {
        final Animation animation = AnimationUtil.createScaleIn(1.0f, 1.0f, 0.5f, 0.5f);
        animation.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finishSwitchBackward(lastGroup, currentGroup);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }});
        if (currentGroup != null) {
            currentGroup.setAnimation(animation);
            currentGroup.startAnimation(animation);
        }
    }
    
    /**
     * Mirror of finishSwitchForward: the first argument goes to slot 0 and the second to slot 1.
     * Scrolling by the view width shows slot 1, which holds the second argument. It calls
     * invalidate directly, so it must run on the UI thread, as animation callbacks do.
     */
    final void finishSwitchBackward(ViewGroup lastPage, ViewGroup currentPage) {
        detachBoth(lastPage, currentPage);
        lastPage.clearAnimation();
        currentPage.clearAnimation();
        addView(lastPage,0);
        addView(currentPage,1);
        lastPage.invalidate();
        currentPage.invalidate();
        scrollTo(this.getWidth(), 0);
        invalidate();
        PageSwitchMonitor.getInstance().onSwitchEnd();
    }

    /**
     * Fades the current container, nested inside the target, from opaque to transparent over 600
     * ms. finishSwitchBackward then shows the target in slot 1.
     */
    private void animatePageOut(final ViewGroup lastPage, final ViewGroup currentPage) {
        if (lastPage == null || currentPage == null || currentPage == null
                || lastPage == null)
            return;
        final Animation animation = AnimationUtil.createAlpha(1.0f, 0.0f, 600);
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    finishSwitchBackward(lastPage, currentPage);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
    
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            if  (lastPage != null) {
                lastPage.setAnimation(animation);
                lastPage.startAnimation(animation);
            }
        }
    }

    /**
     * Empties this layout first, then removes each container from any other parent. After a nested
     * animation, one container's parent is the other container, so both steps are needed before
     * addView can take either again.
     */
    private void detachBoth(ViewGroup lastPage, ViewGroup currentPage) {       
        removeAllViews(); 
        if (lastPage != null && lastPage.getParent() != null) {
            ((ViewGroup) lastPage.getParent()).removeView(lastPage);
        }
        if (currentPage != null && currentPage.getParent() != null) {
            ((ViewGroup) currentPage.getParent()).removeView(currentPage);
        }
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Display sizes are set here as well, so they exist before the first measure and layout.
     */
    protected void initScroller(Context context) {
        scroller = new Scroller(context);
        initScreenSize();
    }

    /**
     * Rebinds a page that already sits in one of the two slots to its current container, keeps the
     * other slot, and scrolls to the slot the page occupies. With fewer or more than two children,
     * only an invalidate happens.
     */
    public void showPage(WindowView currentPage)
    {
        if( currentPage != null )
        {
            page = currentPage;
            // Views may only be changed on the main thread; other threads hand off to the handler.
            if( Thread.currentThread().equals(Looper.getMainLooper().getThread()))
            {
                PageContainer containerCurrent = (PageContainer) currentPage.getContainer();    
                if( containerCurrent != null )
                {   
                    if( instance.getChildCount() == 2) 
                    {
                        PageContainer lastContainer = (PageContainer)  instance.getChildAt(0);
                        PageContainer currentContainer = (PageContainer)  instance.getChildAt(1);
                        WindowView lastWindow = (WindowView) lastContainer.getPageWindow() ;
                        WindowView currentWindow = (WindowView) currentContainer.getPageWindow();
                        if( lastContainer != null && currentContainer != null)
                        {
                            // A page in neither slot leaves both slots as they are.
                            if( lastWindow != null && lastWindow.equals(currentPage) )
                            {
                                // Example: if slot 0 shows page A, showPage(A) puts A's container
                                // back in slot 0, keeps slot 1, and scrolls to 0.
                                instance.removeAllViews();
                                instance.addView(containerCurrent,0);
                                instance.addView(currentContainer,1);
                                scrollTo(0,0);   
                            }else if( currentWindow != null && currentWindow.equals(currentPage))
                            {
                                // Slot 1 case: the page's container replaces slot 1, and the
                                // scroll moves one screen width right to show it.
                                instance.removeAllViews();
                                instance.addView(lastContainer,0);
                                instance.addView(containerCurrent,1);
                                scrollTo(DisplayConfig.screenWidth, 0);
                            }
                        }
                    }
                    instance.invalidate();      
                }
            }
            else
            {
                // The message carries only its code; the page was stored in the page field above.
                Message backMessage = Message.obtain();
                backMessage.what =3 ;
                handler.sendMessage(backMessage);
            }
        }
    }
    
    /**
     * Clears the layout and adds two containers so the slide ends on the target. With direction 2,
     * current goes to slot 0 and target to slot 1; otherwise target goes to slot 0 and current to
     * slot 1. Each container is first removed from any other parent. If both windows share one
     * container, only one child remains.
     */
    public void swapPages(WindowView currentWindow, WindowView targetWindow, int direction){
        setDirection(direction);
        PageContainer currentPage = null;
        PageContainer targetPage = null;
        if(direction == 2){
            currentPage = (PageContainer) currentWindow.getContainer();
            targetPage = (PageContainer) targetWindow.getContainer();
        }else{
            currentPage = (PageContainer) targetWindow.getContainer();
            targetPage = (PageContainer) currentWindow.getContainer();
        }
        
        if(currentPage != null && targetPage !=null){
            removeAllViews();
            if ( currentPage.getParent() instanceof ViewGroup )
            ((ViewGroup) currentPage.getParent()).removeView(currentPage);
            this.removeView(currentPage);
            this.addView(currentPage);
            
            if ( targetPage.getParent() instanceof ViewGroup )
            ((ViewGroup) targetPage.getParent()).removeView(targetPage);
            this.removeView(targetPage);
            this.addView(targetPage);
        }
    }

    /**
     * A 400 ms slide. For the same window it jumps to 0 and clears the switching flag at once,
     * with no scroll run. Otherwise the scroller runs from 0 to the view width, and computeScroll
     * turns that into the direction's scroll.
     */
    public void scrollToPage(WindowView currentWindow,WindowView targetWindow, int direction, String animType) {
        if (isInvalidPair(currentWindow, targetWindow) ) {
            return;
        }
        swapPages(currentWindow, targetWindow, direction);
        if(currentWindow.equals(targetWindow)){
            scrollTo(0, 0);
            PageSwitchState.setSwitching(false);
        } else
        {
            scroller.startScroll(0, 0, getWidth(), 0, animDuration);
        }
        postInvalidate();
    }

    /**
     * True when a window or its container is missing; every switch method then returns without
     * touching the views.
     */
    public boolean isInvalidPair(WindowView currentWindow, WindowView targetWindow) {
        return currentWindow == null || currentWindow.getContainer() == null
        || targetWindow == null || targetWindow.getContainer() == null;
    }

    /**
     * Sets densityScale, heightOffset and the display sizes before any layout. Example: a 480x800
     * screen with density 1.0 gets scale 1.5, heightOffset (int)(25 × 1.5) = 37, and a view height
     * of 763. Values saved by an earlier saveScreenSize override the title height and the offset.
     */
    public void initScreenSize() {
        DisplayConfig.titleHeight = 25;
        DisplayMetrics dm = MscMain.getActivity().getResources().getDisplayMetrics();
        // Screens of at least 480x730 with density below 2 are given scale 1.5; all others use
        // their own density.
        if (dm.widthPixels >= 480 && dm.heightPixels >= 730
                        && dm.density < 2) {
            PlatformInfo.densityScale = 1.5f;
        } else {
            PlatformInfo.densityScale = dm.density;
        }
        String savedTitleHeight = AppContextHelper.getPrefString(MscMain.getActivity(), "statusBarHeight");
        // A saved title height means measurements exist, so initialized is cleared and
        // saveScreenSize will not measure again.
        if(!ObjectUtil.isEmpty(savedTitleHeight)) {
            DisplayConfig.titleHeight = ObjectUtil.parseInt(savedTitleHeight, DisplayConfig.titleHeight);
            initialized = false;
        }
        DisplayConfig.heightOffset = (int) (DisplayConfig.titleHeight * PlatformInfo.densityScale);
        // A saved offset replaces the computed one outright and is not scaled.
        String savedHeightOffset = AppContextHelper.getPrefString(MscMain.getActivity(), "heiChange");
        if(!ObjectUtil.isEmpty(savedHeightOffset))
            DisplayConfig.heightOffset = ObjectUtil.parseInt(savedHeightOffset, DisplayConfig.heightOffset);
        int viewWidth = dm.widthPixels;
        // The usable view height is the screen height minus heightOffset.
        int viewHeight = dm.heightPixels - DisplayConfig.heightOffset;
        ScreenMetrics.setScreenSize(dm.widthPixels, dm.heightPixels);
        DisplayConfig.applyScreenSize(viewWidth, viewHeight, true);
    }



    /**
     * Same as scrollToPage, but the scroller runs with zero duration. The next computeScroll lands
     * on the target at once and reports the switch end.
     */
    public void jumpToPage(WindowView currentWindow,WindowView targetWindow, int direction, String animType) 
    {
        if (isInvalidPair(currentWindow, targetWindow) ) {
            return;
        }
        swapPages(currentWindow, targetWindow, direction);
        if(currentWindow.equals(targetWindow)){
            scrollTo(0, 0);
            PageSwitchState.setSwitching(false);
        } else
        {
            scroller.startScroll(0, 0, this.getWidth(), 0, 0);
        }
        postInvalidate();
    }


    /**
     * Runs only while initialized is true, on the first layout. It takes heightOffset as the
     * display height minus this view's height and the title height from the top of the content
     * view's parent FrameLayout (SDK 11 and up) or of the content view itself. It then derives
     * availableHeight. Example: display 800, own height 763, header 50, bottom 0 gives offset 37
     * and available 713. Both values are saved so initScreenSize can read them.
     */
    public void saveScreenSize() {
        if (initialized) {
            DisplayConfig.heightOffset = DisplayConfig.displayHeight - getHeight();
            // On SDK 11 and up with a parent that is not a FrameLayout, titleHeight keeps its
            // earlier value.
            if( LayoutManager.getInstance().contentView.getParent() != null && PlatformInfo.sdkVersion >= 11)
            {
                ViewParent layoutContainer =  LayoutManager.getInstance().contentView.getParent();
                if (layoutContainer instanceof FrameLayout)
                    DisplayConfig.titleHeight = ((FrameLayout) layoutContainer).getTop();

            }
            else
                DisplayConfig.titleHeight = LayoutManager.getInstance().contentView.getTop();
            DisplayConfig.screenHeight = getHeight();
            
            DisplayConfig.availableHeight = DisplayConfig.screenHeight
                            - DisplayConfig.headerHeight
                            - DisplayConfig.bottomOffset;
            initialized = false;
            AppContextHelper.putPrefString("statusBarHeight",
                            String.valueOf(DisplayConfig.titleHeight));
            AppContextHelper.putPrefString("heiChange",
                            String.valueOf(DisplayConfig.heightOffset));
        }

    }


    /**
     * Nests one container inside the other at full screen size and runs a scale animation, whose
     * end handler unnests them. Direction 2 nests the target inside the current page and animates
     * the target; other values nest the current page inside the target and animate the current
     * page. The scroll is reset to 0 first so the outer container in slot 0 shows.
     */
    public void nestPageAnimated(WindowView currentWindow,WindowView targetWindow, int direction, String animType) 
    {
        if(isInvalidPair(currentWindow, targetWindow)){
            return;
        }
        setDirection(direction);
        ViewGroup lastPage = (PageContainer) currentWindow.getContainer();
        ViewGroup currentPage = (PageContainer) targetWindow.getContainer();
        detachBoth(lastPage, currentPage);
        scrollTo(0, 0);
        postInvalidate();
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(DisplayConfig.screenWidth, DisplayConfig.screenHeight,
                        0, 0);
        if (direction == 2) {
            addView(lastPage, 0);
            lastPage.addView(currentPage, lp);
            animateGroupOut(lastPage, currentPage);
        } else {
            addView(currentPage, 0);
            currentPage.addView(lastPage, lp);
            animateGroupIn(lastPage, currentPage);
        }   
    }

    /**
     * Called by the framework while drawing. With direction 2 the scroll follows the scroller from
     * 0 to the width; with 3 it is mirrored, running from the width down to 0, so the target comes
     * into view in both slot orders. Example: width 480 and scroller at 120 make direction 3
     * scroll to 360. Any other direction leaves the scroll as is. The frame where the scroller
     * finishes tells the monitor once, and postInvalidate keeps frames coming until then.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (getDirection() == 2) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            } else if (getDirection() == 3) {
                scrollTo(getWidth() - scroller.getCurrX(), scroller.getCurrY());
            }
            if(scroller.isFinished()) {
                PageSwitchMonitor.getInstance().onSwitchEnd();
            }
            postInvalidate();
        }
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Like nestPageAnimated, but with 600 ms fades. Direction 2 fades the nested target in and
     * ends with it in slot 0; other values fade the nested current page out and end with the
     * target in slot 1.
     */
    public void nestPageReverse(WindowView currentWindow,WindowView targetWindow, int direction, String animType) 
    {
        if(isInvalidPair(currentWindow, targetWindow)){
            return;
        }
        setDirection(direction);
        PageContainer lastPage = (PageContainer) currentWindow.getContainer();
        PageContainer currentPage = (PageContainer) targetWindow.getContainer();
        detachBoth(lastPage, currentPage);
        scrollTo(0, 0);
        postInvalidate();
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(DisplayConfig.screenWidth, DisplayConfig.screenHeight,
                0, 0);
        if (direction == 2) {
            addView(lastPage, 0);
            lastPage.addView(currentPage, lp);
            animatePageIn(lastPage, currentPage);
        } else {
            addView(currentPage, 0);
            currentPage.addView(lastPage, lp);
            animatePageOut(lastPage, currentPage);
        }
    }

    /**
     * Records screen size on the first pass, then places visible children side by side, each
     * starting one view width after the previous. Scroll X 0 shows the first child, and scroll X
     * equal to the width shows the second. Gone children take no slot.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        saveScreenSize();
        int startLeft = 0;
        for (int i = 0, childCount = getChildCount(); i < childCount; ++i) {
            View child = getChildAt(i);
            if(child.getVisibility() != View.GONE){
                child.layout(startLeft, 0, startLeft + child.getMeasuredWidth(),
                        0 + child.getMeasuredHeight());
                startLeft += this.getWidth();
            }
        }        
    }

    /**
     * Takes the sizes straight from the specs and gives every child the same specs this view
     * received.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                        MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0, childCount = getChildCount(); i < childCount; ++i) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }        
    }


}
