/*
 * Shows attendance rule entries in a RecyclerView, with each row split into a start-of-work half
 * and an end-of-work half built from the same child layout. The adapter holds the current location
 * text and a click listener, and hands both to each PunchViewHolder when a row is bound, so a row
 * sees changes only when it is bound again. PunchViewHolder.setData sets the text and visibility
 * of each half from the AttRuleBean fields. It also wires every button to report a TYPE_CLICK_
 * code and a start/end flag through IPunchClickListener. A TextWatcher on the start clock switches
 * the punch button image once the scheduled start time has passed.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.SignOnRuleData;
import com.ralbelio.cloudoa.utils.TimeUtil;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class PunchAdapter extends BaseRecyclerViewAdapter<SignOnRuleData.AttRuleBean, PunchAdapter.PunchViewHolder> {
    /**
     * Null until updateCurrentLocation is called; every bound row shows it on both halves.
     */
    private String currentLocation;
    /**
     * Handed to holders only when they are bound, so rows already on screen keep the previous
     * listener until they are bound again.
     */
    private IPunchClickListener listener;

    public PunchAdapter(Context mContext, @Nullable List<SignOnRuleData.AttRuleBean> data) {
        super(mContext, data);
    }

    @Override
    public PunchViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 listener2) {
        return new PunchViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_signon_rule, parent, false), listener, listener2);
    }

    @Override
    public void onBindViewHolder(PunchViewHolder holder, int position) {
        // Adapter-level state is passed on every bind because holders are recycled across
        // positions and must not keep a value from an earlier row.
        holder.setData(dataList.get(position), this.currentLocation, this.listener);
    }

    public void updateCurrentLocation(String addrName) {
        this.currentLocation = addrName;
        // Rebinds every row so both halves of each visible row show the new address.
        notifyDataSetChanged();
    }

    public void setItemClickListener(IPunchClickListener listener) {
        this.listener = listener;
    }

    public interface IPunchClickListener {
        /**
         * from is one of the PunchViewHolder TYPE_CLICK_ codes, and isStart is true when the start
         * half was tapped; data is null for TYPE_CLICK_RE_LOCATION.
         */
        void onClick(int from, SignOnRuleData.AttRuleBean data, boolean isStart);
    }

    public static final class PunchViewHolder extends BaseViewHolder<SignOnRuleData.AttRuleBean> {
        /**
         * Codes sent as the from argument of IPunchClickListener.onClick, one per button kind;
         * each code can come from either half.
         */
        public static final int TYPE_CLICK_APPLY = 10;
        public static final int TYPE_CLICK_UPDTE = 11;
        public static final int TYPE_CLICK_REMARK = 12;
        public static final int TYPE_CLICK_PUNCH = 13;
        public static final int TYPE_CLICK_RE_LOCATION = 14;

        private ViewGroup startViewGroup;
        private TextView start_tv_std_time;
        private TextView start_tv_punch_time;
        private ImageView start_img_punch_type;
        private TextView start_tv_punch_type;
        private TextView start_tv_location;
        private TextView start_tv_apply;
        private TextView start_tv_update;
        private TextView start_tv_look_remark;
        private ImageView start_img_punch_btn;
        private TextClock start_tc_clock;
        private TextView start_tv_current_location;
        private TextView start_tv_relocation;
        private LinearLayout start_ll_punch_result;
        private RelativeLayout start_rl_punch_layout;
        private LinearLayout start_ll_func;

        private ViewGroup endViewGroup;
        private TextView end_tv_std_time;
        private TextView end_tv_punch_time;
        private ImageView end_img_punch_type;
        private TextView end_tv_punch_type;
        private TextView end_tv_location;
        private TextView end_tv_apply;
        private TextView end_tv_update;
        private TextView end_tv_look_remark;
        private ImageView end_img_punch_btn;
        private TextClock end_tc_clock;
        private TextView end_tv_current_location;
        private TextView end_tv_relocation;
        private LinearLayout end_ll_punch_result;
        private RelativeLayout end_rl_punch_layout;
        private LinearLayout end_ll_func;

        private String currentLocation;
        private IPunchClickListener listener;
        private TextView start_tv_apply_status;
        private TextView end_tv_apply_status;
        /**
         * Kept so that the next bind can detach this watcher from start_tc_clock before attaching
         * a new one.
         */
        private TextWatcher clockWatcher;

        /**
         * Result labels mapped to result icon drawables, filled once when the class loads.
         */
        private static final HashMap<String, Integer> punchResultTypeMap = new HashMap<>();

        static {
            punchResultTypeMap.clear();
            punchResultTypeMap.put("正常", R.drawable.punch_correct);
            punchResultTypeMap.put("迟到", R.drawable.punch_late);
            punchResultTypeMap.put("早退", R.drawable.punch_left_early);
            punchResultTypeMap.put("缺卡", R.drawable.punch_no);
        }

        public PunchViewHolder(View itemView, OnItemClickListener listener, OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
            // Both halves include the same layout, so each child lookup is scoped to its own group
            // to tell apart views that share an id.
            startViewGroup = (ViewGroup) itemView.findViewById(R.id.start_include);
            start_tv_std_time = (TextView) startViewGroup.findViewById(R.id.tv_std_time);
            start_tv_punch_time = (TextView) startViewGroup.findViewById(R.id.tv_punch_time);
            start_img_punch_type = (ImageView) startViewGroup.findViewById(R.id.img_punch_type);
            start_tv_punch_type = (TextView) startViewGroup.findViewById(R.id.tv_punch_type);
            start_tv_location = (TextView) startViewGroup.findViewById(R.id.tv_location);
            start_tv_apply = (TextView) startViewGroup.findViewById(R.id.tv_apply);
            start_tv_update = (TextView) startViewGroup.findViewById(R.id.tv_update);
            start_tv_look_remark = (TextView) startViewGroup.findViewById(R.id.tv_look_remark);
            start_img_punch_btn = (ImageView) startViewGroup.findViewById(R.id.img_punch_btn);
            start_tc_clock = (TextClock) startViewGroup.findViewById(R.id.tc_clock);
            start_tv_current_location = (TextView) startViewGroup.findViewById(R.id.tv_current_location);
            start_tv_relocation = (TextView) startViewGroup.findViewById(R.id.tv_relocation);
            start_ll_punch_result = (LinearLayout) startViewGroup.findViewById(R.id.ll_punch_result);
            start_rl_punch_layout = (RelativeLayout) startViewGroup.findViewById(R.id.rl_punch_layout);
            start_ll_func = (LinearLayout) startViewGroup.findViewById(R.id.ll_func);

            endViewGroup = (ViewGroup) itemView.findViewById(R.id.end_include);
            end_tv_std_time = (TextView) endViewGroup.findViewById(R.id.tv_std_time);
            end_tv_punch_time = (TextView) endViewGroup.findViewById(R.id.tv_punch_time);
            end_img_punch_type = (ImageView) endViewGroup.findViewById(R.id.img_punch_type);
            end_tv_punch_type = (TextView) endViewGroup.findViewById(R.id.tv_punch_type);
            end_tv_location = (TextView) endViewGroup.findViewById(R.id.tv_location);
            end_tv_apply = (TextView) endViewGroup.findViewById(R.id.tv_apply);
            end_tv_update = (TextView) endViewGroup.findViewById(R.id.tv_update);
            end_tv_look_remark = (TextView) endViewGroup.findViewById(R.id.tv_look_remark);
            end_img_punch_btn = (ImageView) endViewGroup.findViewById(R.id.img_punch_btn);
            end_tc_clock = (TextClock) endViewGroup.findViewById(R.id.tc_clock);
            end_tv_current_location = (TextView) endViewGroup.findViewById(R.id.tv_current_location);
            end_tv_relocation = (TextView) endViewGroup.findViewById(R.id.tv_relocation);
            end_ll_punch_result = (LinearLayout) endViewGroup.findViewById(R.id.ll_punch_result);
            end_rl_punch_layout = (RelativeLayout) endViewGroup.findViewById(R.id.rl_punch_layout);
            end_ll_func = (LinearLayout) endViewGroup.findViewById(R.id.ll_func);

            start_tv_apply_status = (TextView) startViewGroup.findViewById(R.id.tv_apply_status);
            end_tv_apply_status = (TextView) endViewGroup.findViewById(R.id.tv_apply_status);
        }

        public void setData(final SignOnRuleData.AttRuleBean data, String currentLocation, IPunchClickListener listener) {
            // Both fields are stored before delegating because the one-argument setData reads
            // currentLocation when it sets the location text, and the click handlers read listener
            // when they fire.
            this.currentLocation = currentLocation;
            this.listener = listener;
            this.setData(data);
        }

        @Override
        public void setData(final SignOnRuleData.AttRuleBean data) {
            // A null time leaves just the label; the 1024 branch below may replace this text.
            start_tv_std_time.setText("上班时间" + ((data.getBeforeTime() == null) ? "" : data.getBeforeTime()));
            end_tv_std_time.setText("下班时间" + ((data.getAfterTime() == null) ? "" : data.getAfterTime()));

            final String punchBeforeResultStr = data.getBeforeResultStr();
            // The whole result row is hidden when there is no result text, and the punch time
            // shows only when the result text and the punch time are both present.
            if (TextUtils.isEmpty(punchBeforeResultStr)) {
                start_ll_punch_result.setVisibility(View.GONE);
            } else {
                start_ll_punch_result.setVisibility(View.VISIBLE);
                if (data.getPunchBeforeTime() != null) {
                    start_tv_punch_time.setText("打卡时间" + TimeUtil.getDayTime(data.getPunchBeforeTime()));
                    start_tv_punch_time.setVisibility(View.VISIBLE);
                } else {
                    start_tv_punch_time.setVisibility(View.GONE);
                }
                start_tv_punch_type.setText(punchBeforeResultStr);
            }

            final String punchAfterResultStr = data.getAfterResultStr();
            if (TextUtils.isEmpty(punchAfterResultStr)) {
                end_ll_punch_result.setVisibility(View.GONE);
            } else {
                end_ll_punch_result.setVisibility(View.VISIBLE);
                if (data.getPunchAfterTime() != null) {
                    end_tv_punch_time.setText("打卡时间" + TimeUtil.getDayTime(data.getPunchAfterTime()));
                    end_tv_punch_time.setVisibility(View.VISIBLE);
                } else {

                    end_tv_punch_time.setVisibility(View.GONE);
                }
                end_tv_punch_type.setText(punchAfterResultStr);
            }

            if (TextUtils.isEmpty(data.getBeforeAddressName())) {
                start_tv_location.setVisibility(View.GONE);
            } else {
                start_tv_location.setVisibility(View.VISIBLE);
                start_tv_location.setText(data.getBeforeAddressName());
            }

            if (TextUtils.isEmpty(data.getAfterAddressName())) {
                end_tv_location.setVisibility(View.GONE);
            } else {
                end_tv_location.setVisibility(View.VISIBLE);
                end_tv_location.setText(data.getAfterAddressName());
            }

            // The apply button shows only when the flag is exactly 1; any other value hides it.
            if (data.getShowBeforeBtn() == 1) {
                start_tv_apply.setVisibility(View.VISIBLE);
            } else {
                start_tv_apply.setVisibility(View.GONE);
            }

            if (data.getShowAfterBtn() == 1) {
                end_tv_apply.setVisibility(View.VISIBLE);
            } else {
                end_tv_apply.setVisibility(View.GONE);
            }

            // At most one update button is visible: 0 selects the start half and any other value
            // selects the end half, so a value of 2 shows the end button.
            if (data.isCanUpdateBanCi()) {
                if (data.getCanUpdateCheckBeforeOrAfter() == 0) {
                    start_tv_update.setVisibility(View.VISIBLE);
                    end_tv_update.setVisibility(View.GONE);
                } else {
                    start_tv_update.setVisibility(View.GONE);
                    end_tv_update.setVisibility(View.VISIBLE);
                }
            } else {
                start_tv_update.setVisibility(View.GONE);
                end_tv_update.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(data.getBeforePunchAttachment())) {
                start_tv_look_remark.setVisibility(View.GONE);
            } else {
                start_tv_look_remark.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(data.getAfterPunchAttachment())) {
                end_tv_look_remark.setVisibility(View.GONE);
            } else {
                end_tv_look_remark.setVisibility(View.VISIBLE);
            }

            // Every click handler reads the listener field at click time rather than capturing it,
            // does nothing while it is null, and replaces the handler set by the previous bind, so
            // data is always the row's current item.
            start_tv_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(TYPE_CLICK_APPLY, data, true);
                    }
                }
            });

            end_tv_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(TYPE_CLICK_APPLY, data, false);
                    }
                }
            });

            start_tv_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(TYPE_CLICK_UPDTE, data, true);
                    }
                }
            });
            end_tv_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(TYPE_CLICK_UPDTE, data, false);
                    }
                }
            });

            start_tv_look_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(TYPE_CLICK_REMARK, data, true);
                    }
                }
            });

            end_tv_look_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(TYPE_CLICK_REMARK, data, false);
                    }
                }
            });

            // This branch runs when the entry has no id and either result equals "1024". The punch
            // layout goes to the start half when the start address is empty and otherwise to the
            // end half, and both labels lose their times.
            if (TextUtils.isEmpty(data.getId())
                    && ("1024".equals(data.getBeforeResult()) || "1024".equals(data.getAfterResult()))) {

                if (TextUtils.isEmpty(data.getBeforeAddressName())) {
                    start_rl_punch_layout.setVisibility(View.VISIBLE);
                    end_rl_punch_layout.setVisibility(View.GONE);
                } else {
                    start_rl_punch_layout.setVisibility(View.GONE);
                    end_rl_punch_layout.setVisibility(View.VISIBLE);
                }

                start_tv_std_time.setText("上班");
                end_tv_std_time.setText("下班");

            } else if (data.isCanCheckBanci()) {
                // Otherwise 0 opens the start half and 1 the end half; any other value, or a rule
                // that cannot be checked, hides both punch layouts.
                if (data.getCanCheckBeforeOrAfter() == 0) {
                    start_rl_punch_layout.setVisibility(View.VISIBLE);
                    end_rl_punch_layout.setVisibility(View.GONE);
                } else if (data.getCanCheckBeforeOrAfter() == 1) {
                    start_rl_punch_layout.setVisibility(View.GONE);
                    end_rl_punch_layout.setVisibility(View.VISIBLE);
                } else {
                    start_rl_punch_layout.setVisibility(View.GONE);
                    end_rl_punch_layout.setVisibility(View.GONE);
                }
            } else {
                start_rl_punch_layout.setVisibility(View.GONE);
                end_rl_punch_layout.setVisibility(View.GONE);
            }

            // Holders are recycled, so the watcher from the previous bind is removed first;
            // without this, watchers would pile up and keep judging earlier rows' times.
            if (clockWatcher != null) {
                start_tc_clock.removeTextChangedListener(clockWatcher);
            }
            clockWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs only when the clock's text changes, so the button image is not updated
                    // at bind time; DateTime without arguments uses the current local time.
                    DateTime dateTime = new DateTime();

                    int hour = dateTime.getHourOfDay();
                    int minute = dateTime.getMinuteOfHour();

                    String beforeTime = data.getBeforeTime();
                    if (beforeTime != null) {
                        // beforeTime must be numeric hours and minutes joined by a colon, or the
                        // split index or parseInt throws. With "09:00" as the start time, 09:01
                        // shows the late image, while 09:00 and 08:59 show the normal one.
                        String stdHours = beforeTime.split(":")[0];
                        String stdMinutes = beforeTime.split(":")[1];

                        // Past the start time, the punch button shows the "late" image
                        if (hour > Integer.parseInt(stdHours) || (hour == Integer.parseInt(stdHours) && minute > Integer.parseInt(stdMinutes))) {
                            start_img_punch_btn.setImageResource(R.drawable.punch_btn_late);
                        } else {
                            start_img_punch_btn.setImageResource(R.drawable.punch_btn_normal);
                        }
                    }
                }
            };
            start_tc_clock.addTextChangedListener(clockWatcher);

            start_img_punch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(TYPE_CLICK_PUNCH, data, true);
                    }
                }
            });

            end_img_punch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(TYPE_CLICK_PUNCH, data, false);
                    }
                }
            });

            start_tv_current_location.setText(currentLocation);
            end_tv_current_location.setText(currentLocation);

            start_tv_relocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Relocation sends no rule data; only isStart tells which half was tapped.
                        listener.onClick(TYPE_CLICK_RE_LOCATION, null, true);
                    }
                }
            });

            end_tv_relocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(TYPE_CLICK_RE_LOCATION, null, false);
                    }
                }
            });

            // Must run after the apply, update and remark buttons get their visibility above; the
            // function row collapses only when all three are gone.
            if (start_tv_apply.getVisibility() == View.GONE && start_tv_update.getVisibility() == View.GONE && start_tv_look_remark.getVisibility() == View.GONE) {
                start_ll_func.setVisibility(View.GONE);
            } else {
                start_ll_func.setVisibility(View.VISIBLE);
            }

            if (end_tv_apply.getVisibility() == View.GONE && end_tv_update.getVisibility() == View.GONE && end_tv_look_remark.getVisibility() == View.GONE) {
                end_ll_func.setVisibility(View.GONE);
            } else {
                end_ll_func.setVisibility(View.VISIBLE);
            }

            // The text is also cleared when the view is hidden, so a recycled row does not keep an
            // earlier status.
            if(TextUtils.isEmpty(data.getBeforeAskforStr())){
                start_tv_apply_status.setVisibility(View.GONE);
                start_tv_apply_status.setText("");
            }else {
                start_tv_apply_status.setVisibility(View.VISIBLE);
                start_tv_apply_status.setText("申诉" + data.getBeforeAskforStr());
            }

            if(TextUtils.isEmpty(data.getAfterAskforStr())){
                end_tv_apply_status.setVisibility(View.GONE);
                end_tv_apply_status.setText("");
            }else {
                end_tv_apply_status.setVisibility(View.VISIBLE);
                end_tv_apply_status.setText("申诉" + data.getAfterAskforStr());
            }
        }
    }
}
