/*
 * Makes a RelativeLayout into a vertically sliding panel. Its position is the negated scrollY,
 * with stops at closedHeight, openHeight and, when enabled, exitHeight, all held as positive
 * offsets. onInterceptTouchEvent decides from slop, direction, flags and state whether to take
 * over a gesture; onTouchEvent then moves the panel in capped steps and snaps to a stop on
 * release. open, close, exit and the snaps animate through one Scroller driven by computeScroll.
 * Every position change goes through scrollTo, which sends a slide fraction to the
 * SlidingPanelListener and, on reaching a stop, the new state.
 */
package com.evvavio.views.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Method;

public class DXScrollLayout extends RelativeLayout
{
    private static final float EXIT_RATIO   = 0.80f;   // EXIT 分界比例
private static final int MAX_SCROLL_DURATION = 400;   // ms
private static final int MIN_SCROLL_DURATION = 100;   // ms
    /**
     * Offsets are positive distances, and the panel rests at scrollY = -offset; a closedHeight of
     * 200 means scrollY -200.
     */
    public int closedHeight;//最小露出高度
    int openHeight;//展开高度
    private int exitHeight;
    private Scroller scroller;
    SlidingPanelListener slidingListener;
    ContentScrollView contentScrollView;
    private float lastY;
    private static final int DRAG_THRESHOLD = 80;
    private static final float DRAG_SCALE   = 1.20f;          // dy 放大系数，可微调
    private static final int MAX_DRAG_STEP = 30;  // 每次拖拽的最大步长（px）
    private static final int TOUCH_SLOP = 10;
    private static final float HALF_RATIO = 0.5f;             // ← 吸附中位阈值
    private boolean touchEnabled = true;
    /**
     * Off by default; while off, exit, animateToExit and jumpToExit do nothing and dragging is
     * bounded by openHeight.
     */
    private boolean exitEnabled = false;
    private  boolean allowHorizontal=true;
    /**
     * Kept current by the attached list's scroll listener through updateListAtTop. While false and
     * CLOSED, every touch goes to the children.
     */
    private boolean listAtTop=true;
    private boolean pointerInterceptAllowed=true;
    private boolean upAllowed=true;
    private boolean downAllowed=true;
    private boolean dragging  = false;
    private float   downX = 0f;               // ACTION_DOWN 时 X
    private float   startX = 0f;              // ACTION_DOWN 时 X（左右判断基准）
    private float   startY = 0f;              // ACTION_DOWN 时 Y
    // 为 true 时 scrollTo(...) 只在到达 panelState 对应位置时才更新状态并通知
    private boolean snapPending = false;
    private boolean flingEnabled = true;
    /**
     * Current motion or rest state: SCROLLING during an animation, MOVING during a drag. Only
     * scrollTo and the jump and animate methods change it.
     */
    private SlidingState state=SlidingState.OPENED;
    private final GestureDetector.OnGestureListener flingListener =
            new ScrollFlingListener(this);
    private        OnPaddingChangeListener         paddingListener;
    private final AbsListView.OnScrollListener     scrollStateListener =
            new ScrollStateListener(this);
    private        GestureDetector                 gestureDetector;
    /**
     * Target stop of the last animation. While snapPending is set, scrollTo only accepts this
     * stop.
     */
    PanelState panelState = PanelState.CLOSED;
    public DXScrollLayout(Context context) {
        super(context);
        // On API 11 and up, the Scroller is built with flywheel set to true.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            this.scroller = new Scroller(this.getContext(), null, true);
        } else {
            this.scroller = new Scroller(this.getContext());
        }
        this.gestureDetector = new GestureDetector(this.getContext(), this.flingListener);
        this.paddingListener = new ScrollPositionListener(this);

    }

    /**
     * The XML constructors also call resetState, which turns allowHorizontal off; the one-argument
     * constructor keeps its field default of true.
     */
    public DXScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            this.scroller = new Scroller(this.getContext(), null, true);
        } else {
            this.scroller = new Scroller(this.getContext());
        }
        this.gestureDetector = new GestureDetector(this.getContext(), this.flingListener);
        this.paddingListener = new ScrollPositionListener(this);
        resetState(context,attrs);
    }

    public DXScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            this.scroller = new Scroller(this.getContext(), null, true);
        } else {
            this.scroller = new Scroller(this.getContext());
        }
        this.gestureDetector = new GestureDetector(this.getContext(), this.flingListener);
        this.paddingListener = new ScrollPositionListener(this);
        resetState(context,attrs);
    }
    public  void  setClosedHeight(int height)
    {
        closedHeight=height;
    }


    private void notifyStateChanged(PanelState newState ){
        SlidingPanelListener l=slidingListener;
        if(null!=l)
        {
            l.onStateChanged(newState);
        }
    }
    private void notifySlideOffset(float offset)
    {
        SlidingPanelListener l=slidingListener;
        if(null!=l)
        {
            l.onSlideOffset(offset);
        }

    }
    private void  resetState(Context context, AttributeSet attrs)
    {
        openHeight=0;
        closedHeight=0;
        exitHeight=0;
        allowHorizontal=false;
        exitEnabled=false;

    }

    /** 写入滚动位置并同步内部状态（不通知监听者） */
    public void onScrolledTo(int scrollX, int scrollY) {
        super.scrollTo(scrollX, scrollY);   // 先写入位置
        if (openHeight == closedHeight)     // 两高度相等就无需判定
            return;

        if (scrollY == -closedHeight) {          // 到 CLOSED
            if (state == SlidingState.CLOSED) return;
            state = SlidingState.CLOSED;
        } else if (scrollY == -openHeight) {     // 到 OPENED
            if (state == SlidingState.OPENED) return;
            state = SlidingState.OPENED;
        } else if (exitEnabled && scrollY == -exitHeight) {
            if (state == SlidingState.EXIT) return;
            state = SlidingState.EXIT;
        }


    }

    public void attachListView(AbsListView listView) {
        // Checks at once whether the list is at its top, so listAtTop is correct before the first
        // scroll callback arrives.
        listView.setOnScrollListener(scrollStateListener);
        updateListAtTop(listView);
    }


   public void  attachContentView(ContentScrollView scrollView)
    {
        contentScrollView=scrollView;
        contentScrollView.setScrollbarFadingEnabled(false);
        contentScrollView.setScrollListener(paddingListener);
    }
    public  void setSlidingListener(SlidingPanelListener listener)
    {
        slidingListener=listener;
    }
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** 是否响应快速滑动（关闭时松手只吸附到最近位置） */
    public void setFlingEnabled(boolean enabled) {
        flingEnabled = enabled;
    }

    /** 显示或隐藏附着的内容滚动视图 */
    public void setContentVisible(boolean visible) {
        if (contentScrollView != null) {
            contentScrollView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Real screen height, read through a reflected getRealMetrics, minus the default display
     * height. Returns 0 when there is no navigation bar or the reflection throws.
     */
    public int getVirtualBarHeight(Context context){
        int vh = 0;
        if (hasNavigationBar(context)) {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            Class c;
            try {
                c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
                method.invoke(display, dm);
                vh = dm.heightPixels-windowManager.getDefaultDisplay().getHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("getVirtualBarHeight",""+vh);
        return vh;
    }
    public void open()
    {
        if( state == SlidingState.OPENED )
            return;
        else
        {
            if(openHeight==closedHeight)return;
            int scrollY = -this.getScrollY() - openHeight;
            if(scrollY==0)return;
            panelState = PanelState.OPENED;
            state = SlidingState.SCROLLING;
            // Duration scales with distance: with closed 200 and open 800, starting at scrollY
            // -200 gives scrollY -600 and |300*-600/600|+100 = 400 ms. Integer division truncates
            // the ratio.
            int duration = Math.abs(300 * scrollY / (openHeight - closedHeight)) + 100;
            this.scroller.startScroll(0,DXScrollLayout.this.getScrollY(), 0, scrollY, duration);
            this.invalidate();
        }
    }

    public void setOpenedOffset(int offset)
    {
        // Counts from the bottom of the available height: 2000 px available and an offset of 600
        // give openHeight 1400.
        openHeight = getAvailableHeight()-offset;

    }

    public  void setExitEnabled(boolean enabled)
    {
        exitEnabled=enabled;
    }

    /**
     * Same as open but without the OPENED check, so it still animates when state already reads
     * OPENED but the panel is elsewhere.
     */
    public void animateOpen(){
        if((openHeight-closedHeight) == 0)return;
        int scrollY = (-this.getScrollY()-openHeight);
        if(scrollY==0)return;
        panelState = PanelState.OPENED;
        state = SlidingState.SCROLLING;
        int duration = Math.abs(300*scrollY/(openHeight-closedHeight))+100;
        this.scroller.startScroll(0, DXScrollLayout.this.getScrollY(), 0,scrollY, duration);
        this.invalidate();
    }

    public void setOpenHeight(int height)
    {
        openHeight = height;
    }

    public void setAllowHorizontal(boolean allowed)
    {
        allowHorizontal = allowed;
    }

    @Override
    public void computeScroll() {
        // While snapPending is set, the animation is never cut short and runs until the scroller
        // finishes. Otherwise it aborts as soon as it lands on its target stop; a stop passed on
        // the way does not end it.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            scrollTo(0, currY);
            // 未到达目标停靠位置（或等待吸附确认）时继续刷新
            if (currY != scroller.getFinalY() || snapPending) {
                invalidate();
            } else {
                scroller.abortAnimation();
            }
        }
    }

    public  void setExitOffsetFromBottom(int offset)
    {
        exitHeight= getAvailableHeight()-offset;
    }

    public void setPointerInterceptAllowed(boolean allowPointerInterceptAllowed)
    {
        Log.e("DXScrollLayout", "setAllowPointerIntercepted:" + allowPointerInterceptAllowed);
        pointerInterceptAllowed=allowPointerInterceptAllowed;
    }

    public void close() {
        if( state == SlidingState.CLOSED )
            return;
        else
        {
            if(openHeight==closedHeight)return;
            // From scrollY -800 with closed 200, scrolly = 800-200 = 600, so the Scroller moves
            // from -800 to -200.
            int scrolly = -this.getScrollY() - closedHeight;
            if(scrolly==0)return;
            panelState = PanelState.CLOSED;
            state = SlidingState.SCROLLING;
            int duration = Math.abs(300*scrolly/(openHeight-closedHeight))+100;
            this.scroller.startScroll(0, DXScrollLayout.this.getScrollY(), 0,scrolly, duration);
            this.invalidate();
        }
    }
    public void   setExitOffset(int offset)
    {
        exitHeight = offset;
    }
    public void animateToExit()
    {
        if(!exitEnabled)
            return;
        if( exitHeight == openHeight )
            return;


        // Open 800, exit 1200, at scrollY -800: dy = -400 and duration |300*-400/400|+100 = 400
        // ms.
        int dy = -getScrollY() - exitHeight;
        if(dy==0)
            return;
        panelState = PanelState.EXIT;
        state = SlidingState.SCROLLING;


        int duration = Math.abs(300 * dy / (exitHeight - openHeight)) + 100;
        this.scroller.startScroll(0, DXScrollLayout.this.getScrollY(), 0, dy, duration);
        invalidate();
    }
    public void setUpAllowed(boolean allowed) {
        upAllowed = allowed;
    }
    public void setDownAllowed(boolean allowed) {
        downAllowed = allowed;
    }
    public  void  exit()
    {
        if(!exitEnabled)
            return;
        if( state == SlidingState.EXIT )
            return;

        if( exitHeight == openHeight )
            return;
        else
        {
            int dy = -getScrollY() - exitHeight;
            if(dy==0)
                return;
            panelState = PanelState.EXIT;
            state = SlidingState.SCROLLING;
            int duration = Math.abs(300*dy/(exitHeight-openHeight))+100;
            this.scroller.startScroll(0, DXScrollLayout.this.getScrollY(), 0,dy, duration);
            this.invalidate();

        }
    }

    public void  jumpToOpened()
    {
        // scrollTo may already notify OPENED here; state is set again afterwards in case
        // snapPending blocked that update.
        this.scrollTo(0, -openHeight);
        this.state = SlidingState.OPENED;
        panelState = PanelState.OPENED;
    }

    /**
     * 设置为 true 时，scrollTo(...) 只在到达 panelState 对应的位置时
     * 才更新状态并调用 notifyStateChanged(...)。
     */
    public void setSnapPending(boolean pending) {
        snapPending = pending;
    }

    public void  jumpToOpenedLayout()
    {
        // Goes through onScrolledTo, so unlike jumpToOpened this sends no slide offset and no
        // state callback.
        this.onScrolledTo(0, -openHeight);
        this.state = SlidingState.OPENED;
        panelState = PanelState.OPENED;
    }
    public void setListAtTop(boolean atTop)
    {
        listAtTop = atTop;
    }
    public void  jumpToClosed()
    {
        this.scrollTo(0,-closedHeight);
        this.state=SlidingState.CLOSED;
        panelState = PanelState.CLOSED;
    }
    public void  jumpToExit()
    {
        if(!exitEnabled )
            return;
        // panelState is left unchanged here, unlike the other jump methods.
        this.scrollTo(0, -exitHeight);
        this.state = SlidingState.EXIT;
    }

    public  boolean  isExitEnabled()
    {
        return exitEnabled;
    }
    public boolean isAllowHorizontal() {
        return this.allowHorizontal;
    }

    public boolean  isListAtTop(){return  this.listAtTop;}
    public PanelState getPanelState(){
        // The moving states SCROLLING and MOVING fall through to the OPENED default.
        PanelState newState = PanelState.OPENED;
        switch (state) {
            case CLOSED:
                newState = PanelState.CLOSED;
                break;
            case OPENED:
                newState = PanelState.OPENED;
                break;
            case EXIT:
                newState = PanelState.EXIT;
                break;
        }
        return newState;
    }
    /** 手动松手后根据当前位置向最近状态吸附 */
    private void settleToNearest()
    {
        // mid lies halfway between closedHeight and openHeight. With closed 200 and open 800, mid
        // is -500, so releasing below offset 500 closes. The exit threshold lies 80% of the way
        // from open to exit: with exit 1200, an offset of 1120 or more exits. Anything else opens.
        float mid = -(closedHeight + (openHeight - closedHeight) * HALF_RATIO);
        // Offsets below the midpoint fall between the closed stop and the midpoint, because
        // scrollY is the negated offset.
        if (getScrollY() > mid) {
            close();
        } else if (exitEnabled && getScrollY() <= -((exitHeight - openHeight) * EXIT_RATIO + openHeight)) {
            exit();
        } else {
            open();
        }
    }
    /** 返回当前视图可用于滑动的有效高度（px） */
    public int getAvailableHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int statusBarId = getContext().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = statusBarId > 0
                ? getContext().getResources().getDimensionPixelSize(statusBarId) : 0;
        // The context must be an Activity for the cast above. The result is the real screen height
        // minus the status bar and the navigation bar.
        return dm.heightPixels - statusBar - getVirtualBarHeight(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled) return false;
        // A closed panel over a list that is scrolled away from its top leaves every gesture to
        // the list.
        if (!listAtTop && state == SlidingState.CLOSED) return false;

        switch (ev.getAction()) {
            // Without a slidingListener the flags stay as they are. When it approves the touch
            // point, the flags cleared by an earlier horizontal gesture or by the setters are
            // restored.
            case MotionEvent.ACTION_DOWN:
                // ① 记录两个轴的起始点
                downX  = startX = ev.getX();
                lastY  = startY = ev.getY();

                // 监听者认可该触点时，恢复拦截与上下拖动
                if (slidingListener != null && slidingListener.shouldIntercept(startX, startY)) {
                    pointerInterceptAllowed = true;
                    upAllowed = true;
                    downAllowed = true;
                }
                // ② 注意：必须 **不做** return true；把事件继续下传给 ListView / 水平 ScrollView
                dragging = false;

                // 触摸屏幕立即取消惯性滚动
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    state   = SlidingState.MOVING;
                    dragging = true;          // 视为开始拖拽
                    return true;              // 既然屏幕正在惯性，点一下就拦走，防手抖
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // ⚠ 如果上层先前否决过拦截，这里直接放行（横向场景下保持不拦截）
                if (!pointerInterceptAllowed) return false;
                // ① 已在拖拽后续交给自己处理
                if (dragging) return true;

                // Both distances are measured from the ACTION_DOWN point, not from the previous
                // MOVE, so slow drags still reach the 10 px slop.
                int totalDy = (int) (ev.getY() - startY);
                int totalDx = (int) (ev.getX() - startX);

                // 上/下关闭策略
                if (!upAllowed   && totalDy < 0) return false;
                if (!downAllowed && totalDy > 0) return false;

                // 距离满足 TOUCH_SLOP 时才考虑拦截
                if (Math.abs(totalDy) < TOUCH_SLOP) break;

                // ② 明显水平→交给水平容器
                if (Math.abs(totalDy) < Math.abs(totalDx) && allowHorizontal) {
                    // This stays false until a later ACTION_DOWN that the listener approves, so
                    // the rest of this gesture is never intercepted.
                    pointerInterceptAllowed = false;
                    dragging = false;
                    return false;
                }

                // ③ 垂直拖动条件
                // A. CLOSED 不拦截上移
                if (state == SlidingState.CLOSED) {
                    if (totalDy < 0) return false;
                } else if (state == SlidingState.OPENED && !exitEnabled && totalDy > 0) {
                    // B. 未启用 EXIT 时 OPENED 不拦截下移
                    return false;
                }
                // 其它情况开始拖拽
                dragging = true;
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // ① 真正开始拖拽→拦截到底
                if (state == SlidingState.MOVING) return true;
                // ② 否则保持“透明”，让 ListView 继续接收
                break;
        }
        return false;   // 大多数 MOVE / UP / DOWN 走这里
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 若 intercept 阶段未触发拖拽，整体忽略
        if (!dragging) return false;
        // The gesture detector sees every event of a drag, including DOWN and UP, unless flings
        // are turned off.
        if (flingEnabled) gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;

            case MotionEvent.ACTION_MOVE: {
                // The finger movement is scaled by 1.2 and capped at 30 px per event: a 40 px move
                // gives dy 48 and step 30.
                int dy = (int) ((event.getY() - lastY) * DRAG_SCALE);
                int step = (int) Math.signum(dy) * Math.min(Math.abs(dy), MAX_DRAG_STEP);
                // A true result means the panel already sits at the bound in that direction, so
                // the event is consumed without moving, for example a negative step at scrollY
                // -200 with closed 200.
                if (canScrollBy(step)) return true;
                state = SlidingState.MOVING;
                // Closed 200, open 800, exit off: from scrollY -790, step 30 gives next -820,
                // which is clamped to -800. Any next at or above -200 is pinned to -200.
                int next = getScrollY() - step;
                if (next < -closedHeight) {
                    // 未启用 exit 时不超过展开位置
                    if (next <= -openHeight && !exitEnabled) {
                        next = -openHeight;
                    }
                } else {
                    // 不超过收起位置
                    next = -closedHeight;
                }
                scrollTo(0, next);
                lastY = event.getY();
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == SlidingState.MOVING) {
                    settleToNearest();
                    return true;
                }
                // Without a drag in progress, the release is not consumed and the panel is not
                // settled.
                return false;

            default:
                return false;
        }
    }
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);

        // 如果 open 和 closed 高度完全一样，说明“打开/收起”没意义，直接退出
        if (openHeight == closedHeight) return;

        // 把内部偏移量翻到正数域
        int offset = -y;

        // --- 1) 分段计算滑动进度 ----------------------------
        // 区间 1 : closedHeight → openHeight，映射到 0 → 1
        // 区间 2 : openHeight → exitHeight
        if (offset <= openHeight) {
            // ---- 区间1（closedHeight → openHeight）----
            float f = (float) (offset - closedHeight) / (openHeight - closedHeight);
            notifySlideOffset(f);
        } else {
            // ---- 区间2（openHeight → exitHeight）----
            float ratio1 = 1 * (float) (offset - openHeight) / (openHeight - exitHeight);
            notifySlideOffset(ratio1);
        }


        // 根据当前偏移匹配要跳转到的状态
        if (y == -closedHeight) { // 完全收起
            // A stop other than panelState is passed over silently, and the state is left as it
            // was.
            if (snapPending) {
                   if (panelState != PanelState.CLOSED)
                       return;
            } // ★ 只在真正改变时通知
            if (state == SlidingState.CLOSED) return;
            state = SlidingState.CLOSED;
            // Landing on the accepted stop ends the pending snap, so later stops are taken as
            // usual again.
            snapPending=false;
            notifyStateChanged(PanelState.CLOSED);  // 通知监听者状态为 CLOSED
        } else if (y == -openHeight) {             // 完全展开
            if (snapPending) {
                if (panelState != PanelState.OPENED)
                    return;
            }  // ★ 只在真正改变时通知
            if (state == SlidingState.OPENED) return;
            state = SlidingState.OPENED;
            snapPending=false;
            notifyStateChanged(PanelState.OPENED);  // 通知监听者状态为 OPENED
        } else if (exitEnabled && y == -exitHeight) { // 超展开
            if (snapPending) {
                if (panelState != PanelState.EXIT)
                    return;
            }  // ★ 只在真正改变时通知
            if (state == SlidingState.EXIT) return;
            state = SlidingState.EXIT;
            snapPending=false;
            notifyStateChanged(PanelState.EXIT);    // 通知监听者状态为 EXIT
        }
    }
    void updateListAtTop(AbsListView absListView) {
        // An empty list counts as at top. Otherwise the first row must be position 0 with its top
        // at the list's top padding.
        if( absListView.getChildCount() == 0 )
        {
            setListAtTop(true);
        }
        else
        {
            if( absListView.getFirstVisiblePosition() == 0
                    && absListView.getChildAt(0).getTop() == absListView.getPaddingTop() )
            {
                setListAtTop(true);
            }
            else
                setListAtTop(false);
        }

    }
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = rs.getBoolean(id);
            // qemu.hw.mainkeys 属性可覆盖系统配置
            String sNavBarOverride = readMainKeysProperty();
            // The qemu.hw.mainkeys property overrides the resource: "1" means no navigation bar
            // and "0" means one is present.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;

        } else { // fallback
            // When the resource is missing, a bar is assumed unless the device reports a permanent
            // menu key.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }



    public static int getNavigationBarHeight(Context context) {
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            //获取navigation bar的高度
            if (id > 0) {
                return resources.getDimensionPixelSize(id);
            }
        }
        return 0;
    }
    // get the qemu.hw.mainkeys property (API 19+)
    private static String readMainKeysProperty() {
        String sNavBarOverride = null;
        // Below API 19, or when the reflective SystemProperties call throws anything, the result
        // is null and the resource value stands.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                sNavBarOverride = null;
            }
        }
        return sNavBarOverride;
    }
    private boolean canScrollBy(int dy) {
        if (exitEnabled) {
            // A true result means the panel is already at the bound in that direction: the closed
            // stop for non-positive steps, and the exit stop (or the open stop when exit is off)
            // for non-negative ones.
            if (dy <= 0 && getScrollY() >= -closedHeight) return true;
            if (dy >= 0 && getScrollY() <= -exitHeight) return true;
        } else {
            if (dy <= 0 && getScrollY() >= -closedHeight) return true;
            if (dy >= 0 && getScrollY() <= -openHeight)  return true;
        }
        return false;
    }


    public void  toggle()
    {
        // Acts only from rest at OPENED or CLOSED; during a drag or animation, or at EXIT, it does
        // nothing.
        if(this.state==SlidingState.OPENED)
            this.close();
        else if(this.state==SlidingState.CLOSED)
            this.open();
    }


}
