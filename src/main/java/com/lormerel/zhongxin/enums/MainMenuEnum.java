/*
 * Describes the home-screen menu entries and turns a tap on one into navigation. Each constant
 * holds an icon drawable, a title string resource, a numeric code dec from 1 to 13, a position,
 * isMome, isHidden and a Chinese label. getName resolves a code to its icon and title. gotoUi uses
 * the same codes to choose which activity to start or, for 13, to show a logout confirmation
 * dialog. Besides the setters, which change a constant for the whole process, the static builder
 * is the only shared mutable state.
 */
package com.lormerel.zhongxin.enums;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.example.showcar.R;
import com.lormerel.zhongxin.app.DemoApplication;
import com.lormerel.zhongxin.entity.MainMenu;
import com.lormerel.zhongxin.ui.AlarmCenterAct;
import com.lormerel.zhongxin.ui.BreakRulesQueryAct;
import com.lormerel.zhongxin.ui.CarLocation;
import com.lormerel.zhongxin.ui.GGoogleHistoryTraceAct;
import com.lormerel.zhongxin.ui.GetServiceProvider;
import com.lormerel.zhongxin.ui.GoogleCarLocation;
import com.lormerel.zhongxin.ui.HelpAct;
import com.lormerel.zhongxin.ui.HistoryTraceAct;
import com.lormerel.zhongxin.ui.LoginActivity1;
import com.lormerel.zhongxin.ui.MsgCenterAct;
import com.lormerel.zhongxin.ui.NearbyMsgAct;
import com.lormerel.zhongxin.ui.OneKeyTest;
import com.lormerel.zhongxin.ui.OrderManagerAct;
import com.lormerel.zhongxin.ui.RouteManagerActivity;
import com.lormerel.zhongxin.ui.SetDefenceAct;
import com.lormerel.zhongxin.utils.XNGlobal;

import java.util.HashMap;

/**
 * 主菜单枚举
 */
public enum MainMenuEnum {
    /**
     * Arguments are icon, title, dec, position, isMome, isHidden and label. dec runs from 1 to 13
     * with no repeats, but position repeats: YIJIANJIANCE and LOGOUT both use 6, and LISHIGUIJI
     * and XINGCHENGGUANLI both use 3.
     */
    CHELIANGWEIZHI(R.drawable.car_locatin, R.string.home_cheliangweizhi, 1, 1, 0, 0, "车辆位置"),
    LISHIGUIJI(R.drawable.trace, R.string.home_lishiguiji, 2, 3, 0, 0, "历史轨迹"),
    XINGCHENGGUANLI(R.drawable.xing_cheng_manager, R.string.home_xingchengguanli, 3, 3, 0, 1, "行程管理"),
    SHEFANGKONGZHI(R.drawable.she_fang, R.string.home_shefangkongzhi, 4, 2, 0, 0, "设防控制"),
    BOAJINGZHONGXIN(R.drawable.bao_jing_zhong_xin, R.string.home_baojingliebiao, 5, 4, 0, 0, "报警中心"),
    YIJIANJIANCE(R.drawable.yi_jian_jianche, R.string.home_yijianjiance, 6, 6, 0, 1, "一键检测"),
    YUYUEGUANLI(R.drawable.yu_y, R.string.home_yuyueguanli, 7, 7, 0, 1, "预约管理"),
    JUIYUAN(R.drawable.help, R.string.home_jiuyuan, 8, 8, 0, 1, "救援"),
    ZHOUBIANFUWUDAOHANG(R.drawable.ser, R.string.home_zhoubianfuwudaohang, 9, 9, 0, 1, "周边服务导航"),
    WEIZHANGCHAXUN(R.drawable.wei_zhang, R.string.home_weizhangchaxun, 10, 10, 0, 1, "违章查询"),
    ZHOUBIANXINXI(R.drawable.zhou_bian, R.string.home_zhoubianxinxi, 11, 5, 0, 0, "周边信息"),
    XINXIZHONGXI(R.drawable.msg_centre, R.string.home_xinxizhongxin, 12, 12, 0, 1, "信息中心"),
    LOGOUT(R.drawable.back_item, R.string.main_tuichudenglu, 13, 6, 0, 0, "退出登录");

    public int getIc() {
        return ic;
    }

    public void setIc(int ic) {
        this.ic = ic;
    }

    public int getResString() {
        return resString;
    }

    public void setResString(int resString) {
        this.resString = resString;
    }

    public int getDec() {
        return dec;
    }

    public void setDec(int dec) {
        this.dec = dec;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIsMome() {
        return isMome;
    }

    public void setIsMome(int isMome) {
        this.isMome = isMome;
    }

    public String getRemarts() {
        return remarts;
    }

    public void setRemarts(String remarts) {
        this.remarts = remarts;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    private int ic;
    private int resString;
    /**
     * dec is the key that both getName and the branches of gotoUi match on, so changing an entry's
     * dec without changing gotoUi sends its tap to a different screen.
     */
    private int dec;
    private int position;
    private int isMome;
    private int isHidden;
    private String remarts;
    /**
     * Set while the logout dialog is built and cleared once it is shown, so it keeps no screen.
     */
    private static AlertDialog.Builder builder=null;

    /**
     * Parameters are assigned in a different order from the one they are declared in, but each of
     * the seven fields is set exactly once.
     */
    MainMenuEnum(int ic, int resString, int dec, int position, int isMome, int isHidden, String remarts) {
        this.ic = ic;
        this.resString = resString;
        this.dec = dec;
        this.isMome = isMome;
        this.remarts = remarts;
        this.position = position;
        this.isHidden=isHidden;
    }

    /**
     * Key 1 holds the icon and key 2 the title string for the entry with the given dec. Both
     * stay -1 when nothing matches.
     */
    public static HashMap<Integer,Integer> getName(int dec) {
        HashMap<Integer,Integer>  hashMap=new HashMap<>();
        hashMap.put(1,-1);
        hashMap.put(2,-1);

        // The loop does not stop at a match, so with duplicate codes the last entry would win;
        // with the declared codes at most one matches. For example, getName(5) gives
        // 1→R.drawable.bao_jing_zhong_xin and 2→R.string.home_baojingliebiao.
        for (MainMenuEnum c : MainMenuEnum.values()) {
            if (c.getDec()==(dec)) {
                hashMap.put(1,c.ic);
                hashMap.put(2,c.resString);
            }
        }
        return  hashMap;
    }

    /**
     * 处理主界面点击的功能
     */
    public static void gotoUi(final Context context, MainMenu mainMenu) {

        // Each branch compares mainMenu.dec with one of the codes declared above. A code outside 1
        // to 13 falls through every branch, and nothing happens.
        if (mainMenu.dec==1){
            Intent intent=null;
            // lanType 1 selects the Google map screen and any other value the default one; the
            // history-track branch below makes the same choice.
            if (XNGlobal.lanType==1){
                intent = new Intent(context, GoogleCarLocation.class);
            }else{
                intent = new Intent(context, CarLocation.class);
            }
            // Only the two map screens are gated by XNGlobal.isEx. When it returns true, the
            // intent is built but never started.
            if (!XNGlobal.isEx(context)) {
                context.startActivity(intent);
            }

        }else if (mainMenu.dec==2){
            Intent intent=null;
            if (XNGlobal.lanType==1){
                intent = new Intent(context, GGoogleHistoryTraceAct.class);

            }else{
                intent = new Intent(context, HistoryTraceAct.class);
            }
            if (!XNGlobal.isEx(context)) {
                context.startActivity(intent);
            }
        }else if (mainMenu.dec==3){
            Intent intent = new Intent(context, RouteManagerActivity.class);
            context.startActivity(intent);
        }else if (mainMenu.dec==4){
            Intent intent = new Intent(context, SetDefenceAct.class);
            context.startActivity(intent);
        }else if (mainMenu.dec==5){
            Intent intent = new Intent(context, AlarmCenterAct.class);
            context.startActivity(intent);
        }else if (mainMenu.dec==6){
            Intent intent = new Intent(context, OneKeyTest.class);
            context.startActivity(intent);
        }else if (mainMenu.dec==7){
            Intent intent = new Intent(context, OrderManagerAct.class);
            context.startActivity(intent);
        }else if (mainMenu.dec==8){
            Intent intent = new Intent(context, HelpAct.class);
            context.startActivity(intent);
        }else if (mainMenu.dec==9){
            Intent intent = new Intent(context, GetServiceProvider.class);
            context.startActivity(intent);
        }else if (mainMenu.dec==10){
            Intent intent = new Intent(context, BreakRulesQueryAct.class);
            context.startActivity(intent);
        }else if (mainMenu.dec==11){
            context.startActivity(new Intent(context, NearbyMsgAct.class));
        }else if (mainMenu.dec==12){
            Intent intent = new Intent(context, MsgCenterAct.class);
            context.startActivity(intent);
        }else if(mainMenu.dec==13){
            // Logout asks for confirmation through a dialog instead of acting at once. The dialog
            // is built on context, so context must be able to host a dialog window.
            builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.xn_tishi));
            builder.setMessage(context.getResources().getString(R.string.main_tuichudenglu));
            builder.setPositiveButton(context.getResources().getString(R.string.home_queding), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming clears the login state and the selected car and sets the
                    // application exit flag. It then starts the login screen with
                    // FLAG_ACTIVITY_CLEAR_TOP and the extra isChanged=true, and finally finishes
                    // the current screen.
                    Intent intent = new Intent(context, LoginActivity1.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isChanged", true);
                    XNGlobal.getXNGlobal().setisLogined(false);
                    XNGlobal.getXNGlobal().setCar(null);
                    //发送退出标志
                    DemoApplication.getInstance().setExit(true);
                    context.startActivity(intent);
                    //结束Acitivity
                    DemoApplication.getInstance().FinishActivity((Activity) context);
                }
            });
            builder.setNegativeButton(context.getResources().getString(R.string.home_quxiao), new DialogInterface.OnClickListener() {
                // The cancel handler has an empty body: the dialog closes through the default
                // button behaviour and nothing else changes.
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create();
            builder.show();
            builder = null;
        }
    }

}
