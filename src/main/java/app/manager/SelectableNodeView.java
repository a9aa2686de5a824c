/*
 * Renders one row of a tree view for a ShareItem, with a title, an expand arrow and a checkbox
 * that selects the node together with its children. createNodeView builds the row and stores its
 * widgets in fields. toggleSelectionMode later shows or hides the checkbox, and toggle swaps the
 * arrow glyph, so both depend on createNodeView having run first.
 */
package app.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.jalbero.DlpMobileplatform.R;

import com.unnamed.b.atv.model.TreeNode;

public class SelectableNodeView extends TreeNode.BaseNodeViewHolder<ShareItem> {

	private TextView valueText;
	private PrintView arrowIcon;
	private CheckBox selector;
	
	public SelectableNodeView(Context context) {
		super(context);
	}

	@Override
	public void toggleSelectionMode(boolean selected) {
		if(selected) {
			selector.setVisibility(View.VISIBLE);
			if(mNode.isSelected()) {
				selector.setChecked(true);
			} else {
				selector.setChecked(false);
			}
		} else {
			selector.setVisibility(View.GONE);
			if(mNode.isSelected()) {
				selector.setChecked(true);
			} else {
				selector.setChecked(false);
			}
		}
	}
	

	@Override
	public View createNodeView(final TreeNode node, ShareItem value) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.layout_selectable_header, null, false);
		valueText = (TextView) view.findViewById(R.id.node_value);
		valueText.setText(value.title);

		final PrintView iconView = (PrintView) view.findViewById(R.id.icon);
		iconView.setVisibility(View.GONE);
		
		arrowIcon = (PrintView) view.findViewById(R.id.arrow_icon);
		// INVISIBLE rather than GONE keeps the arrow's space, so rows of bean types 1 and 4 keep
		// the same title position as rows that can expand.
		if(value.getBean().getType() == 1 || value.getBean().getType() == 4) {
			arrowIcon.setVisibility(View.INVISIBLE);
		}
		
		selector = (CheckBox) view.findViewById(R.id.node_selector);
		selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// apply the new state to this node and all of its children
				node.setSelected(isChecked);
				for(TreeNode child : node.getChildren()) {
					getTreeView().selectNode(child, isChecked);
				}
				
			}
		});
		// The listener is attached first, so restoring a selected state here fires it and also
		// selects every child through the tree view.
		selector.setChecked(node.isSelected());
		
		return view;
	}

	@Override
	public void toggle(boolean expand) {
		
		
		// Shows a down arrow when expanded and a right arrow when collapsed, using string
		// resources as the icon text.
		arrowIcon.setIconText(context.getResources().getString(expand ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
		
	}
}
