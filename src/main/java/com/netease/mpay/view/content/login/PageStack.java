/*
 * Tracks login page history as a list with the newest entry first, plus the page shown now. push
 * records a page only when saveCurrent is true, and hasCurrent remembers whether the shown page is
 * the head of the list. Example: push(A,true) then push(C,false) leaves pages [A] with current C;
 * isRoot is false because the list is not empty; pop returns null and makes A current again. pop
 * and clear both drop the current state, but only clear discards the history.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.Logger2;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * 用于管理页面堆栈，提供页面切换时的历史记录功能
 */
class PageStack {
    // 页面历史记录，头部为最新页面
    private LinkedList pages = new LinkedList<>();
    // 当前页面，可为null表示没有页面
    LoginType current = null;
    // 标记当前页面是否已记录在历史中
    private boolean hasCurrent = false;

    /**
     * 清除当前页面状态（不清空历史记录）
     */
    private void reset() {
        current = null;
        hasCurrent = false;
    }

    /**
     * 切换到新页面
     * @param newPage 要切换到的页面类型
     * @param saveCurrent 是否将该页面记录到历史中
     */
    void push(LoginType newPage, boolean saveCurrent) {
        // 在需要保存历史的情况下，将新页面添加到历史记录
        if (saveCurrent) {
            pages.addFirst(newPage);
        }

        // 更新当前页面和状态标记
        current = newPage;
        hasCurrent = saveCurrent;
    }

    /**
     * 判断当前是否为根页面（即没有上一级页面）
     * @return true 如果当前是第一页或者没有历史记录
     */
    boolean isRoot() {
        // Example: after push(A,true) and push(B,true) the list is [B,A], so isRoot is false; one
        // pop leaves [A] and isRoot is true.
        if (hasCurrent) {
            // 当前页面已记录时，历史记录中不超过一个页面就认为是根页面
            return pages.size() <= 1;
        }
        // 当前页面未记录时，历史记录为空就认为是根页面
        return pages.size() == 0;
    }

    /**
     * 从页面栈中弹出当前页面，返回到上一页面
     *
     * @return 被弹出的页面类型；当前页面未记录在历史中或历史为空时返回null
     */
    LoginType pop() {
        // 处理无历史页面的情况
        if (pages.isEmpty()) {
            reset();
            return null;
        }

        try {
            // 移除并获取当前页面（历史记录的第一个元素）
            LoginType previousPage = hasCurrent ? (LoginType) pages.removeFirst() : null;

            // 更新当前页面为历史记录中的下一个页面
            if (!pages.isEmpty()) {
                // Every list entry came from push with saveCurrent true, so the new head counts as
                // a recorded current page.
                current = (LoginType) pages.getFirst();
                hasCurrent = true;
            } else {
                // 如果没有更多页面，重置状态
                reset();
            }

            return previousPage;
        } catch (NoSuchElementException e) {
            Logger2.d("PageStack: Unexpected state in pop operation");
            reset();
            return null;
        }
    }

    /**
     * 清空页面栈的所有内容（包括历史记录和当前页面）
     */
    void clear() {
        pages = new LinkedList<>();
        current = null;
        hasCurrent = false;
    }
}
