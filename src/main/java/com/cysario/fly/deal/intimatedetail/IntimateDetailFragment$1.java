package com.cysario.fly.deal.intimatedetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.deal.intimatedetail.model.IntimateApplyTask;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.session.MemberManager;

class IntimateDetailFragment$1 implements View.OnClickListener {
  final IntimateDetailFragment fragment;
  
  IntimateDetailFragment$1(IntimateDetailFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  @SuppressLint({"NewApi"})
  public void onClick(View view) {
    // A logged-in user starts the apply task with the spinner on. The outcome comes back through
    // the fragment's IntimateResultListener methods. Otherwise the login screen opens.
    if (MemberManager.getInstance().hasMemberTicket()) {
      this.fragment.applyTask = new IntimateApplyTask(((IntimateDetailActivity)this.fragment.activity).intimateDTO.getGroupId());
      this.fragment.applyTask.setListener(this.fragment);
      ((IntimateDetailActivity)this.fragment.activity).refreshLayout.setRefreshing(true);
      this.fragment.applyTask.start();
    } else {
      Intent intent = new Intent(this.fragment.activity, LoginActivity.class);
      this.fragment.startActivity(intent);
    } 
  }
}
