/*
 * Shows a control bar with a finish button and a cancel button while audio runs, and refreshes an
 * elapsed-time title on every ticker callback. startPlayback must run first: it stores the result
 * callback, registers this object as the bar's listener and adds it to TickerService. A click on
 * either button dismisses the bar and removes the ticker. Finish then hands player.filePath to the
 * callback; cancel deletes that file and hands over null. The elapsed time and file come from the
 * shared AudioPage fields startTime, filePath and callbackId.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.binary.AppContext;
import com.calvolia.binary.Component;
import com.calvolia.binary.ComponentClickListener;
import com.calvolia.binary.ControlType;
import com.calvolia.binary.MenuButton;
import com.calvolia.event.ActionCallback;
import com.calvolia.display.LanguageStore;
import com.calvolia.util.TickerService;
import com.calvolia.util.TimerListener;

import java.io.IOException;

/**
 * 此类处理音频的计时显示以及完成、停止操作
 *
 */
class AudioPlayer implements ComponentClickListener, TimerListener {
    /**
     * 播放页
     */
    final AudioPage player;

    /**
     * 停止菜单项
     */
    MenuButton stopMenuItem = null;
    /**
     * 控制栏对象
     */
    ControlType controlBar = null;

    /**
     * 结果回调
     */
    ActionCallback resultCallback = null;
    /**
     * 完成菜单项
     */
    MenuButton completeMenuItem;

    /**
     * 构造函数
     *
     */
    AudioPlayer(AudioPage page) {
        player = page;
        // The bar is cached here for showMenu, but the listener, dismiss and setTitle calls fetch
        // it from AppContext again each time.
        controlBar = AppContext.getInstance().controlBar;

        // 设置组件监听器
        completeMenuItem = new MenuButton(LanguageStore.finishRecordText);
        // One listener serves both buttons, so componentClick can tell them apart only by
        // comparing label text.
        completeMenuItem.setListener(this);
        stopMenuItem = new MenuButton(LanguageStore.cancelRecordText);
        stopMenuItem.setListener(this);
    }

    /**
     * 完成，回调返回文件
     */
    void onPlaybackComplete() {
        // resultCallback is null until startPlayback has run, so this path depends on that call
        // order.
        PlatformInfo.launchMediaActivity(resultCallback, "stop", "audio complete", player.callbackId);
        resultCallback.call(player.filePath);
    }

    /**
     * 显示工具栏并开始计时
     */

    void startPlayback(ActionCallback selectCallback) {
        // Stored here so that the click handlers, which run later, can report the result.
        this.resultCallback = selectCallback;
        // 添加监听处理类
        AppContext.getInstance().controlBar.setListener(this);

        // 显示工具栏
        controlBar.showMenu(new MenuButton[]{completeMenuItem, stopMenuItem}, ControlType.MENU_BAR, LanguageStore.elapsedPrefix, "22", true, (byte) 0);

        // 开始计时
        TickerService.getInstance().add(this);
    }

    /**
     * 停止，删除文件并回调空结果
     */
    void onPlaybackStopped() {
        PlatformInfo.launchMediaActivity(resultCallback, "stop", "audio", player.callbackId);
        try {
            // A failed delete is only printed, and the callback still receives null.
            FileUtil.delete(player.filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultCallback.call(null);
    }

    /**
     * 组件处理监听接口实现
     */
    @Override
    public void componentClick(Component comp, int x, int y, int keyCode) {
        if (comp instanceof MenuButton) {
            String text = ((MenuButton) comp).getText();
            if (text.equals(LanguageStore.finishRecordText)) {
                // 退出
                AppContext.getInstance().controlBar.dismiss();
                // 停止计时器
                TickerService.getInstance().remove(this);
                onPlaybackComplete();
            } else if (text.equals(LanguageStore.cancelRecordText)) {
                // 退出
                AppContext.getInstance().controlBar.dismiss();
                // 停止计时器
                TickerService.getInstance().remove(this);
                onPlaybackStopped();
            }
        }
    }

    /**
     * 计时回调，刷新显示的时间
     */
    @Override
    public void execute() {

        // Whole seconds since player.startTime; for example, 3725 s gives hours 1, minutes 2 and
        // seconds 5, shown as "01:02:05".
        long offset = (System.currentTimeMillis() - player.startTime) / 1000;
        StringBuffer time = new StringBuffer();

        long hours = offset / 3600;
        long minutes = (offset % 3600) / 60;
        long seconds = (offset % 3600) % 60;

        //将时分秒拼成字符串
        if (hours < 10) {
            // Hours have no upper bound, so 100 or more hours print three digits.
            time.append("0").append(hours).append(":");
        } else {
            time.append(hours).append(":");
        }
        if (minutes < 10) {
            time.append("0").append(minutes).append(":");
        } else {
            time.append(minutes).append(":");
        }
        if (seconds < 10) {
            time.append("0").append(seconds);
        } else {
            time.append(seconds);
        }

        //画时间字符串
        AppContext.getInstance().controlBar.setTitle(LanguageStore.elapsedPrefix + time.toString());
    }
}
