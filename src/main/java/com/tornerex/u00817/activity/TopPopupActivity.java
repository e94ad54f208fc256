/*
 * Shows a circular quick menu of six icons. Picking an icon opens MainActivity with fromQuickMenu
 * and a menuType, and the center opens IntroActivity. Every finish restarts TopViewService and
 * closes with no transition animation.
 */
package com.tornerex.u00817.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tornerex.u00817.R;
import com.tornerex.u00817.custom.CircleMenuLayout;
import com.tornerex.u00817.custom.CircleMenuLayout.OnMenuItemClickListener;
import com.tornerex.u00817.service.TopViewService;
import com.tornerex.u00817.utils.LogUtil;

public class TopPopupActivity extends BaseActivity {
	private CircleMenuLayout mCircleMenuLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_top_popup);
		
		mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.mCircleMenuLayout);

		mCircleMenuLayout.setMenuItemIconsAndTexts(new int[] {
				R.drawable.btn_quick_1,
				R.drawable.btn_quick_2,
				R.drawable.btn_quick_3,
				R.drawable.btn_quick_4,
				R.drawable.btn_quick_5,
				R.drawable.btn_quick_6
		}, null);

		mCircleMenuLayout.setOnMenuItemClickListener(new OnMenuItemClickListener()
		{
			public void itemClick(View view, int pos)
			{
				// 메뉴 위치에 맞는 메뉴 타입으로 메인 화면을 연다.
				Intent intent = new Intent(getThisContext(), MainActivity.class);
				intent.putExtra("fromQuickMenu", true);
				// Position 0 maps to type 1 and positions 1 to 5 map in reverse to types 6 down to
				// 2, so position 2 opens type 5; any other position sends no menuType.
				switch (pos) {
					case 0 : intent.putExtra("menuType", 1); break;
					case 1 : intent.putExtra("menuType", 6); break;
					case 2 : intent.putExtra("menuType", 5); break;
					case 3 : intent.putExtra("menuType", 4); break;
					case 4 : intent.putExtra("menuType", 3); break;
					case 5 : intent.putExtra("menuType", 2); break;
					default: break;
				}

				startActivity(intent);
				finish();
			}

			@Override
			public void itemCenterClick(View view) {
				LogUtil.e("아이템 클릭 리스너...");
				startActivity(new Intent(getThisContext(), IntroActivity.class));

				finish();
			}
		});
	}

	@Override
	public void finish() {
		// 액티비티가 죽을때 서비스를 다시 실행한다.
		startService(new Intent(this, TopViewService.class));
		// Zero resources suppress the closing animation.
		overridePendingTransition(0, 0);

		super.finish();
	}
}
