/*
 * Gives fragments a shared showError that turns a numeric server code into a long Toasty toast.
 * The first switch picks the message text and a toast style number, and the second switch renders
 * that style. Code 3010 skips the toast entirely: it clears the stored token and login flag, opens
 * LoginActivity and finishes the host activity. The method calls requireContext and
 * requireActivity, so it must run while the fragment is attached.
 */
package com.torreren.volunteer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torreren.volunteer.activity.LoginActivity;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

import es.dmoral.toasty.Toasty;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * For every listed code the passed msg is ignored and replaced by a fixed string. toastType
     * starts at 2 (error), and only codes 1001, 1002 and 1003 change it.
     */
    public void showError(int code, String msg) {
        // Style numbers: 0 info, 1 warning, 2 error, 3 success. They are read by the second
        // switch.
        int toastType = 2;
        switch (code) {
            case 1001:
                msg = "服务器忙";
                toastType = 1;
                break;
            case 1002:
                msg = "操作过于频繁";
                toastType = 1;
                break;
            case 1003:
                msg = "信息不需要更新";
                // 0 selects the info toast, so this code is not shown as an error.
                toastType  = 0;
                break;
            case 1009:
                msg = "签到时间已结束";
                break;
            case 1010:
                msg = "签退时间已结束";
                break;
            case 1011:
                msg = "所选时段报名人数已满";
                break;
            case 1012:
                msg = "所选时段与已报名时段冲突";
                break;
            case 1013:
                msg = "帐号异常，请重新登录";
                break;
            case 1014:
                msg = "二维码异常";
                break;
            case 1015:
                msg = "未报名此时段任务";
                break;
            case 1016:
                msg = "未报名此任务";
                break;
            case 1017:
                msg = "非志愿者任务二维码";
                break;
            case 2001:
                msg = "发送验证码失败";
                break;
            case 2002:
                msg = "验证码错误";
                break;
            case 2003:
                msg = "手机号不存在";
                break;
            case 2004:
                msg = "手机号不正确";
                break;
            case 3001:
                msg = "手机号已注册";
                break;
            case 3002:
                msg = "手机号为空";
                break;
            case 3003:
                msg = "身份证号已注册";
                break;
            case 3004:
                msg = "身份证号为空";
                break;
            case 3005:
                msg = "参数不完整";
                break;
            case 3006:
                msg = "昵称不合规范（可重名）";
                break;
            case 3007:
                msg = "账号或密码错误";
                break;
            case 3008:
                msg = "密码错误且错误次数达到上限";
                break;
            case 3009:
                msg = "对不起，您本月的修改机会已用完，请您下月再试。";
                break;
            case 3010:
                // Writes empty strings to "token" in the "user" preferences and to "loginFlag" in
                // "Setting". The keys are not removed, so readers see an empty value instead of
                // the old session.
                SharedPreferencesUtils.putValue(getActivity(), "user", "token", "");
                SharedPreferencesUtils.putValue(getActivity(), "Setting", "loginFlag", "");
                Intent intent2Login = new Intent(getActivity(), LoginActivity.class);
                // LoginActivity is started before the host activity is finished, so finish only
                // removes the current screen and back does not return to it.
                startActivity(intent2Login);
                requireActivity().finish();
                // Returning here skips the toast switch, so this code shows no message.
                return;
            case 3011:
                msg = "手机号格式错误";
                break;
            case 3012:
                msg = "身份证号格式错误";
                break;
            case 3013:
                msg = "志愿者状态异常";
                break;
            case 3014:
                msg = "志愿者年龄不在合适年龄段";
                break;
            case 3015:
                msg = "修改密码超时 / 为空";
                break;
            case 3016:
                msg = "验证身份证号超时 / 为空";
                break;
            case 3017:
                msg = "请输入正确的身份证号";
                break;
            case 4001:
                msg = "账号不存在";
                break;
            case 4002:
                msg = "指定事件不存在";
                break;
            case 4003:
                msg = "指定培训材料不存在";
                break;
            case 4004:
                msg = "培训材料状态改变不可用";
                break;
            case 4005:
                msg = "指定志愿者的积分记录不存在";
                break;
            case 4006:
                msg = "指定志愿者的优惠券记录不存在";
                break;
            case 4007:
                msg = "未指定志愿者/token为空";
                break;
            case 4008:
                msg = "指定支队/中队/路线/站点不存在";
                break;
            case 5001:
                msg = "无操作权限";
                // Keeps the error style, which is the same as the initial value.
                toastType = 2;
                break;
            case 6001:
                msg = "绑定失败";
                break;
            case 6002:
                msg = "绑定信息不匹配";
                break;
            case 6003:
                msg = "日期参数缺失";
                break;
            case 6004:
                msg = "不存在乘车劵记录";
                break;
            case 6005:
                msg = "不存在订单记录";
                break;
            default:
                // Unknown codes show the given message, using the code itself as toast type
                if (msg == null || msg.equals("")) {
                    // An unknown code with a null or empty msg shows nothing.
                    return;
                }
                // For example, code 3 with a message gives a success toast. Code 500 matches no
                // case below and falls to info.
                toastType = code;
                break;
        }
        // Any style outside 0 to 3 uses the default label shared with case 0 and renders as info.
        switch (toastType) {
            case 0: // info
            default:
                // requireContext throws IllegalStateException if the fragment is detached. Every
                // style uses Toast.LENGTH_LONG.
                Toasty.info(requireContext(), msg, Toast.LENGTH_LONG).show();
                break;
            case 1: // warning
                Toasty.warning(requireContext(), msg, Toast.LENGTH_LONG).show();
                break;
            case 2: // error
                Toasty.error(requireContext(), msg, Toast.LENGTH_LONG).show();
                break;
            case 3: // success
                Toasty.success(requireContext(), msg, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
