package cn.rongcloud.guoliao.ui.activity;

/**
 * The name DiscoverListFragment imports for the top-up screen, whose real class is
 * me.RechargeActivity.
 */
public class RechargeActivity extends cn.rongcloud.guoliao.ui.activity.me.RechargeActivity {}
