/*
 * Lists the saved accounts for the login screen, one row per User with its name and a delete
 * button. Each bind installs a click listener that captures the row's position and reads the user
 * at click time. Deletion goes to the database first through xUtils DbUtils. The shared list, the
 * rows and the optional listener change only when that delete succeeds.
 */
package com.lormerel.zhongxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.showcar.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lormerel.zhongxin.entity.User;

import java.util.List;

/**
 * 登录页保存的账号列表。每行显示用户名和删除按钮；删除时从数据库和列表中去掉该账号，
 * 再把被删的账号和剩下的个数回调给 deleteUser。
 */
public class PopLoginAdapter extends BaseAdapter {

	private List<User> users;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Optional: deletions still happen when no listener is set.
	 */
	private deleteUser onDeleteUser;

	public PopLoginAdapter(List<User> users, Context context) {
		super();
		this.users = users;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setDeleteUser(deleteUser deleteUser) {
		this.onDeleteUser = deleteUser;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public User getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_pop_manage_user, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvUserName.setText(users.get(position).getUserName());
		// 每次绑定都重设监听，复用的行删除的是当前这一行的账号
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = users.get(position);
				try {
					// If the database delete throws, the method returns and the account stays in
					// the list and on screen.
					DbUtils.create(context).delete(user);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Removed by object after the database delete, so the users.size() passed below
				// already excludes it. Deleting the last account reports 0.
				users.remove(user);
				notifyDataSetChanged();
				if (onDeleteUser != null) {
					onDeleteUser.onDeleteUser(user, users.size());
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.tv_user_name_pop_manager_user)
		TextView tvUserName;
		@ViewInject(R.id.btn_delete_pop_manager_user)
		Button btnDelete;
	}

	/**
	 * 删除账号后的回调，count 是剩下的账号个数
	 */
	public interface deleteUser {
		void onDeleteUser(User user, int count);
	}
}
