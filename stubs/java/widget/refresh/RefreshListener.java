// Stand-in for the pull-to-refresh widget library's RefreshListener: told when the user pulls a
// RefreshListView down to refresh it.
package widget.refresh;

public interface RefreshListener {
	void onRefresh();
}
