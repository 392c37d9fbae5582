/*
 * Feeds a ViewPager2 from a fixed list of fragments, one page per entry, in list order.
 */
package app.valuation.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentStateAdapter {
	public List<Fragment> fragments;

	public TabFragmentAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> fragments) {
		super(fragmentManager, lifecycle);
		this.fragments = fragments;
	}

	@Override
	public int getItemCount() {
		return fragments.size();
	}

	@NonNull
	@Override
	public Fragment createFragment(int position) {
		// Returns the instance stored in the list rather than a newly built fragment.
		return fragments.get(position);
	}
}
