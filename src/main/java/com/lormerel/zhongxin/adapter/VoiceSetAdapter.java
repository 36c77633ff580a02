/*
 * Feeds an expandable list in which each group is an enabled alarm type and every group expands to
 * the same full list of voice types, both loaded through the DAOs. Group rows show the alarm
 * label, its current voice label and an arrow that reflects expansion. Child rows show each voice
 * type with a selected or unselected icon, depending on whether it matches the group's voicetype.
 * Labels come from enum lookups that return a string resource id, or -1, in which case the row's
 * remarts text is shown. Calling addAllAlarmTypes reloads both lists and redraws the list.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.showcar.R;
import com.lormerel.zhongxin.db.dao.CurLocDao;
import com.lormerel.zhongxin.db.dao.VoiceTypeDao;
import com.lormerel.zhongxin.entity.AlarmType;
import com.lormerel.zhongxin.entity.VoiceType;
import com.lormerel.zhongxin.enums.AlarmTypeEnum;
import com.lormerel.zhongxin.enums.VoiceTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class VoiceSetAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<AlarmType> groupTypes;
    private List<VoiceType> voiceTypes;
    private LayoutInflater inflater;

    public VoiceSetAdapter(Context context) {
        super();
        this.context = context;
        // This empty list is replaced at once by addAllAlarmTypes. The inflater is only used once
        // rows are requested, so assigning it afterwards is enough.
        groupTypes = new ArrayList<>();
        addAllAlarmTypes();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces both lists with fresh query results, then notifies the list so that rows visible
     * now are rebound to the new data.
     */
    public void addAllAlarmTypes() {
        groupTypes = CurLocDao.getCurLocDao(context).alarmTypesEnable();
        voiceTypes = VoiceTypeDao.getVoiceTypeDao(context).voiceTypes();
        notifyDataSetChanged();
    }

    @Override
    public VoiceType getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored because every group shares one child list.
        return voiceTypes.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Every group reports the same count; with three stored voice types, any expanded group
        // shows three rows.
        return voiceTypes.size();
    }

    @Override
    public AlarmType getGroup(int groupPosition) {
        return groupTypes.get(groupPosition);

    }

    @Override
    public int getGroupCount() {
        return groupTypes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The holder is cached in the view tag so that recycled rows skip the findViewById
        // lookups.
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.voic_tip_group, null);
            holder = new GroupHolder();
            holder.tvGroup = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.tvVocie = (TextView) convertView.findViewById(R.id.tv_vocie);
            holder.imgArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // getName returns a string resource id, or -1 when the dec value has no entry; in that
        // case the stored remarts text is shown instead.
        int name = AlarmTypeEnum.getName(groupTypes.get(groupPosition).dec);
        if (name == -1) {
            holder.tvGroup.setText(groupTypes.get(groupPosition).remarts);
        } else {
            holder.tvGroup.setText(context.getString(name));
        }
        // The voice label for the group also falls back to the alarm type's remarts when the
        // lookup gives -1.
        int voiceName = VoiceTypeEnum.getName(groupTypes.get(groupPosition).voicetype);
        if (voiceName == -1) {
            holder.tvVocie.setText(groupTypes.get(groupPosition).remarts);
        } else {
            holder.tvVocie.setText(context.getString(voiceName));
        }

        // The arrow points down while the group is open and left while it is closed.
        if (isExpanded) {
            holder.imgArrow.setImageResource(R.drawable.arrow_down);
        } else {
            holder.imgArrow.setImageResource(R.drawable.arrow_left);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.voice_set_child, null);
            holder.tvVoiceType = (TextView) convertView.findViewById(R.id.tv_voice_type_child);
            holder.img = (ImageView) convertView.findViewById(R.id.img_select);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Marks the child whose voicetype string equals the group's; a group with voicetype "2"
        // ticks only the child whose voicetype is "2".
        if (groupTypes.get(groupPosition).voicetype.equals((voiceTypes.get(childPosition).voicetype))) {
            holder.img.setImageResource(R.drawable.select_alerm_tip);
        } else {
            holder.img.setImageResource(R.drawable.unselect_alerm);
        }
        // Uses the same resource-id-or-remarts fallback as the group labels.
        int voiceTypeName = VoiceTypeEnum.getName(voiceTypes.get(childPosition).voicetype);
        if (voiceTypeName == -1) {
            holder.tvVoiceType.setText(voiceTypes.get(childPosition).remarts);
        } else {
            holder.tvVoiceType.setText(context.getString(voiceTypeName));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable so that a child click listener can be called for them.
        return true;
    }


    /**
     * Views looked up once per inflated group row and kept in its tag.
     */
    class GroupHolder {
        /**
         * 组名
         */
        TextView tvGroup;

        /**
         * 语音名称
         */
        TextView tvVocie;
        /**
         * 左右箭
         */
        ImageView imgArrow;
    }

    class ChildHolder {
        TextView tvVoiceType;
        ImageView img;
    }
}
