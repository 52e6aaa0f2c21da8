/*
 * Keeps a set of tabs keyed by menu id and switches between them in one container, where each tab
 * creates its fragment on first use and caches it. performClickMenu finds the tab, and doSelect
 * ignores a repeat click on the current tab. doTabChanged hides the old fragment, adds or shows
 * the new one and then tells the listener. Within the current tab, navPush stacks further
 * fragments or starts activities, and navPop steps back. Both share mFragmentList and
 * mCurrShowFragment, and every tab switch resets them to the new tab's own fragment.
 * updateNavTitle copies the shown page's article type into the MainActivity toolbar.
 */
package com.zennonix.app.adr.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zennonix.app.adr.MainActivity;
import com.zennonix.app.adr.R;
import com.zennonix.app.adr.fragment.VsWebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理 Fragment，底部切换显示，new Lib Web 也用它管理
 */
public class NavHelper<T> {
    /**
     * 所有的 Tab 集合
     */
    private final SparseArray<Tab<T>> tabs = new SparseArray<>();

    private final FragmentManager fragmentManager;
    private final OnTabChangeListener<T> mListener;
    private final Context mContext;
    private final Activity mActivity;
    private final int containerId;
    // 当前 tab 对象
    private Tab<T> currentTab;
    // 当前显示的 fragment
    private Fragment mCurrShowFragment;
    //记录底部导航显示id
    public int infoShowId=R.id.navigation_info;
    // 记录 fragment list
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * mActivity starts activities in navPush, while mContext builds fragments and is the object
     * checked for MainActivity in updateNavTitle.
     */
    public NavHelper(Activity activity, Context context, int containerId, FragmentManager fragmentManager, OnTabChangeListener<T> listener) {
        mActivity = activity;
        mContext = context;
        this.containerId = containerId;
        this.fragmentManager = fragmentManager;
        mListener = listener;
    }

    /**
     * The cast is unchecked, so the shown fragment must be a VsWebFragment. It is null until a tab
     * or push has set it, and navPop with reload and reloadCurrentFragmentWeb both rely on it.
     */
    public VsWebFragment getCurrentFragment() {
        return (VsWebFragment) mCurrShowFragment;
    }


    /**
     * 添加Menu
     */
    public NavHelper<T> add(int menuId, Tab<T> tab) {
        // Adding a second tab with the same menu id replaces the earlier one. The method returns
        // this so add calls can be chained.
        tabs.put(menuId, tab);
        return this;
    }


    public Tab<T> getCurrentTab() {

        return currentTab;
    }

    /**
     * 执行点击菜单
     */
    public boolean performClickMenu(int menuId) {
        //记录底部导航显示id
        if (menuId==R.id.navigation_info|| menuId==R.id.navigation_map)
        {
            // Only these two ids are kept in infoShowId. Other menu ids still switch tabs but
            // leave the last of these two in place.
            infoShowId=menuId;
        }


        // For an id with no tab, the method returns false so the caller can treat the click as
        // unhandled.
        Tab<T> tab = tabs.get(menuId);
        if (tab != null) {
            doSelect(tab);
            return true;
        }

        return false;
    }

    /**
     * 具体的 Fragment 的处理
     */
    private void doSelect(Tab<T> tab) {
        Tab<T> oldTab = null;
        if (currentTab != null) {
            oldTab = currentTab;
            // This is a reference comparison, so clicking the tab already shown goes to
            // notifyReselect, which is empty, and skips both the transaction and the listener.
            if (oldTab == tab) {
                // 如果说二次点击了 Tab，所以我们进行回调为二次点击
                notifyReselect(tab);
                return;
            }
        }

        // 赋值并调用切换方法
        currentTab = tab;
        // oldTab is null on the very first selection, and doTabChanged then has nothing to hide.
        doTabChanged(currentTab, oldTab);
    }

    /**
     * 进行真实的 Fragment 的 替换
     */
    private void doTabChanged(Tab<T> newTab, Tab<T> oldTab) {

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // The old fragment is hidden, not removed, so its view and web state are still there when
        // the tab is selected again.
        if (oldTab!=null && oldTab.fragment != null) {

            ft.hide(oldTab.fragment); //隐藏旧的

        }

        if (newTab != null) {

            // On the first selection, the fragment is built from the tab's class with no arguments
            // and tagged with the class name. Later selections only show the cached instance.
            if (newTab.fragment == null) {

                // 首次新建
                Fragment fragment = Fragment.instantiate(mContext, newTab.clx.getName(), null);
                // 缓存起来
                newTab.fragment = fragment;
                // 提交到FragmentManager
                ft.add(containerId, newTab.fragment, newTab.clx.getName());
            } else {

                ft.show(newTab.fragment); //显示新的

            }

            mCurrShowFragment = newTab.fragment;

            // The push list is reset to just this tab's fragment, so pushes made under the
            // previous tab can no longer be reached by navPop.
            mFragmentList.clear();

            mFragmentList.add(newTab.fragment);


        }

        // commit only schedules the transaction, so the listener below may run before the new
        // fragment is attached.
        ft.commit(); //提交


        // 通知回调callBack
        notifySelect(newTab, oldTab);
    }

    /**
     * 回调 mlistener 的OnTabChange 方法，事件分发
     */
    private void notifySelect(Tab<T> newTab, Tab<T> oldTab) {
        if (mListener != null) {
            mListener.onTabChange(newTab, oldTab);
        }
    }

    /**
     * 开发者预留的一个再次选中的方法
     */
    private void notifyReselect(Tab<T> tab) {
    }


    /**
     * 更新navigation title 显示
     */
    public void updateNavTitle()
    {
        //只为activity为MainActivity服务
        if ("MainActivity".equals(mContext.getClass().getSimpleName()) && VsWebFragment.class.isInstance(mCurrShowFragment)) {

            MainActivity activity = (MainActivity) (mContext);

            VsWebFragment fragment = (VsWebFragment) mCurrShowFragment;

            String title = fragment.getArticleType();

            Log.d("vslog", "switch to: " + fragment.getClass().getSimpleName() + " : " + title + " : " + fragment.getUrl());

            if (!"".equals(title)) {

                activity.setToolbarTitle(title);

            }
        }
    }


    /**
     * 跳转动画
     */
    public void navPushFromActivity(Activity pActivity,Class<?> pClass, Bundle pBundle) {
        //做跳转从右切入动画
        Intent intent = new Intent(mContext, pClass );
        intent.putExtras(pBundle);
        pActivity.startActivity(intent);
        // This is called right after startActivity so the new screen slides in from the right
        // while the current one slides out to the left.
        pActivity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }


    /**
     * 可打开fragment，activity
     */
    public void navPush(Class<?> pClass, Bundle pBundle)
    {
        // Activity classes are started through mActivity, and Fragment classes are pushed into the
        // container. Any other class is ignored.
        if (Activity.class.isAssignableFrom(pClass))
        {
            //MainActivity 内跳转设置动画
            Intent intent = new Intent(mContext, pClass );
            intent.putExtras(pBundle);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
        else if (Fragment.class.isAssignableFrom(pClass)) {

            //新建目标Fragment
            Fragment fragment = Fragment.instantiate(mContext, pClass.getName(), pBundle);

            //记录，当按下返回键时，后退
            mFragmentList.add(fragment);

            //开启一个 transaction
            FragmentTransaction transaction = fragmentManager.beginTransaction();


            //设置默认的动画
            transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left);
            //隐藏当前的fragment，add下一个到container
            transaction.hide(mCurrShowFragment);

            // The pushed fragment gets pBundle as its arguments and the class name as its tag. The
            // fragment it covers is only hidden, and the list grows, for example from [A] to [A,B]
            // and then to [A,B,C].
            transaction.add(containerId,fragment, pClass.getName());

            //提交事务
            transaction.commit();

            //记录当前fragment
            mCurrShowFragment=fragment;

            updateNavTitle();

        }

    }

    /**
     * 后退，显示之前的一个fragment并隐藏当前的fragment
     */
    public int navPop(boolean pReload)
    {
        //获取之前的一个fragment
        Fragment backFragment = mFragmentList.get(mFragmentList.size() - 2);


        mFragmentList.remove(mFragmentList.size() -1);


        //开启一个transaction
        FragmentTransaction transaction = fragmentManager.beginTransaction();


        //设置默认的动画
        transaction.setCustomAnimations(R.anim.slide_from_left, R.anim.slide_to_right);
        //隐藏当前的fragment，显示下一个
        transaction.hide(mCurrShowFragment);
        transaction.show(backFragment);

        //提交事务
        transaction.commit();

        //记录当前fragment
        mCurrShowFragment=backFragment;

        updateNavTitle();

        if (pReload)
        {
            // A reload here needs the fragment being returned to to be a VsWebFragment.
            getCurrentFragment().getAgentWeb().getUrlLoader().reload();
        }

        return mFragmentList.size();
    }

    /**
     * 页面重新载入url
     */
    public void reloadCurrentFragmentWeb()
    {
        getCurrentFragment().getAgentWeb().getUrlLoader().reload();
    }


    /**
     * 自定义的Tab数据结构
     *
     * @param <T> 泛型的额外字段
     */
    public static class Tab<T> {
        // 额外的字段，用户自己设定需要使用
        public T extra;
        // 对应的View
        Class<?> clx;
        // 内部缓存的fragment
        private Fragment fragment;

        /**
         * The fragment starts as null, and doTabChanged creates and adds it the first time the tab
         * is selected.
         */
        public Tab(Class<?> clx, T extra) {
            this.clx = clx;
            this.extra = extra;
        }

        /**
         * A fragment passed in here is only shown by doTabChanged and never added, so it must
         * already be in the container.
         */
        public Tab(Class<?> clx, Fragment fragment, T extra) {
            this.clx = clx;
            this.extra = extra;
            this.fragment = fragment;
        }
    }

    /**
     * 事件处理的回调
     */
    public interface OnTabChangeListener<T> {
        /**
         * newTab is never null in the calls from NavHelper. oldTab is null on the first selection.
         */
        void onTabChange(Tab<T> newTab, Tab<T> oldTab);
    }
}
