package cn.rongcloud.guoliao.eventbeans;

/**
 * Posted when a recharge is confirmed (RechargeSuccessfulActivity); the wallet refreshes.
 */
public class RechargeSuccessfulEvent {
}
