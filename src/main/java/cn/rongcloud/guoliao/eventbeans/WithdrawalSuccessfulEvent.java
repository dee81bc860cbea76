package cn.rongcloud.guoliao.eventbeans;

/**
 * Posted when a withdrawal is applied for (WithdrawalSuccessfulActivity); the wallet refreshes.
 */
public class WithdrawalSuccessfulEvent {
}
