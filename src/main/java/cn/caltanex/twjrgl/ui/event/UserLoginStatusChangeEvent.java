package cn.caltanex.twjrgl.ui.event;

// 用户登录状态改变
public class UserLoginStatusChangeEvent {
}
