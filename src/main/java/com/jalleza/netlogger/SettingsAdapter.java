/*
 * Feeds an ExpandableListView with settings rows built from an array of groups. Each group holds
 * text and switch children registered through addGroup and the add*Child methods, which always
 * append to the most recently added group. Row views are built in code on first request, cached on
 * the child or group, and returned again on later calls, so the list's convertView is never used.
 * Text rows show a value read from dataDelegate and, when editable, open an editor activity on
 * click; switch rows write their state straight to dataDelegate. handleClick finds which child
 * owns a clicked view, then updates that child's enable siblings and turns off its radio siblings.
 */
package com.jalleza.netlogger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

class SettingsAdapter extends BaseExpandableListAdapter {
    
    /**
     * Static, so it is shared by every adapter instance. handleClick sets it to the group index of
     * the child last clicked; it stays -1 until then.
     */
    static int lastExpandedGroup = -1;
    
    // member vars...
    private SettingsGroup[] groups = null;
    /**
     * Count of groups added so far. Slots at or past this index are null, so every position check
     * compares against this count rather than the array length.
     */
    private int numGroups = 0;
    private int maxNumGroups = 0;
    /**
     * Source and sink of every stored value. When it is null, text rows show no value, switches
     * start off, and clicks write nothing back.
     */
    SettingsDataDelegate dataDelegate = null;
    
    /**
     * These pixel sizes stay 0 until the matching set*Dims method is called. They are read only
     * when a row or header view is first built, so they must be set before the list is drawn.
     */
    private float groupTextSize = 0;
    private int groupXMargin = 0;
    private int groupYMargin = 0;
    
    private float childTextSize = 0;
    private int childXMargin = 0;
    private int childYMargin = 0;
    
    private float caretTextSize = 0;
    private int caretXMargin = 0;
    
    private int switchLabelYMargin = 0;
    private int switchXMargin = 0;
    private int switchYMargin = 0;
    
    /**
     * The switch that the posted re-check in handleClick acts on; only the most recent one is
     * kept.
     */
    private Switch curSwitch = null;
    /**
     * True while handleClick is turning radio siblings off, so the nested listener calls those
     * changes cause are not treated as the user turning a radio switch off.
     */
    private boolean radioButtonHandling = false;
    
    private Activity activity = null;
    
    SettingsAdapter(Activity activity, int maxNumGroups) {
        this.activity = activity;
        
        // A maxNumGroups of zero or less leaves groups null and the limit at 0, so the first
        // addGroup call throws.
        if (maxNumGroups > 0) {
            groups = new SettingsGroup[maxNumGroups];
            this.maxNumGroups = maxNumGroups;
        }
    }
    
    /**
     * Linear search over every group and child for the child that owns the clicked view; done
     * stops both loops at the first match. For a text row the click source is the row layout, two
     * parents above valueView; for a switch it is the Switch itself, so the two kinds are matched
     * differently.
     */
    private void handleClick(View view) {
        boolean done = false;
        
        for (int groupCnt = 0; groupCnt < numGroups && !done; groupCnt++) {
            
            for (int childCnt = 0; childCnt < groups[groupCnt].numChildren && !done; childCnt++) {
                
                if (groups[groupCnt].children[childCnt] instanceof SettingsTextChild) {
                    SettingsTextChild tc = (SettingsTextChild) groups[groupCnt].children[childCnt];
                    
                    // valueView stays null until getTextView builds the row. Once built, its
                    // parent is the vertical layout and that layout's parent is the row that
                    // carries the click listener.
                    if (tc.valueView != null && view.equals(tc.valueView.getParent().getParent())) {
                        SettingsAdapter.lastExpandedGroup = groupCnt;
                        
                        // see if this item can be edited...
                        if (tc.editable && tc.enabled && dataDelegate != null && tc.editorActivity != null) {
                            // The value id is handed to the delegate before the editor activity
                            // starts, so the id is already in place when the editor opens.
                            dataDelegate.setValueId(tc.valueId);
                            activity.startActivity(new Intent(activity, tc.editorActivity));
                        }
                        
                        done = true;
                    }

                } else if (groups[groupCnt].children[childCnt] instanceof SettingsSwitchChild) {
                    SettingsSwitchChild sc = (SettingsSwitchChild) groups[groupCnt].children[childCnt];
                    
                    if (view.equals(sc.valueView)) {
                        boolean deferFinalChange = false;
                        
                        Switch sw = (Switch) view;
                        // The listener fires after the Switch has changed, so isChecked already
                        // gives the new state.
                        sc.state = sw.isChecked();

                        SettingsAdapter.lastExpandedGroup = groupCnt;

                        // Radio behaviour applies only when this switch has radio siblings and a
                        // delegate exists; otherwise the switch acts as a plain toggle.
                        if (sc.numRadioSiblings > 0 && dataDelegate != null) {
                            if (sc.state) {
                                // Turning a radio switch on turns every linked sibling off, stores
                                // false for each one, and disables each sibling's enable siblings.
                                // Calling setChecked on a sibling fires its listener and re-enters
                                // handleClick with state false; this flag makes that nested call
                                // skip the re-check. Example: with the three unit switches linked
                                // both ways, turning US on stores false for metric and UK, then
                                // stores true for US below.
                                radioButtonHandling = true;
                                
                                for (int radioCnt = 0; radioCnt < sc.numRadioSiblings; radioCnt++) {
                                    SettingsSwitchChild radioChild = (SettingsSwitchChild) sc.radioSiblings[radioCnt];
                                    Switch radioSwitch = (Switch) radioChild.valueView;
                                    
                                    radioChild.state = false;
                                    if (radioSwitch != null) {
                                        radioSwitch.setChecked(radioChild.state);
                                    }
                                    dataDelegate.setBooleanValue(radioChild.valueId, radioChild.state);
                                    
                                    if (radioChild.numEnableSiblings > 0) {
                                        for (int enableCnt = 0; enableCnt < radioChild.numEnableSiblings; enableCnt++) {
                                            radioChild.enableSiblings[enableCnt].setEnabled(radioChild.state);
                                        }
                                    }
                                }
                                
                                radioButtonHandling = false;
                            } else {
                                // a radio switch can't be turned off directly, so switch it back on
                                if (!radioButtonHandling) {
                                    // Posting delays the re-check until this listener call
                                    // returns. The re-check fires the listener again with true,
                                    // which runs the turn-on branch above and stores true, so a
                                    // tap on an already-on radio switch never stores false.
                                    curSwitch = sw;
                                    sw.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            curSwitch.setChecked(true);
                                        }
                                    });
                                }
                                
                                // In the off state the data write and enable-sibling update are
                                // skipped. For a user tap, the posted re-check supplies the final
                                // state; for a sibling turned off by the loop above, that loop has
                                // already done both.
                                deferFinalChange = true;
                            }
                            
                            // Refreshes the list so rows are redrawn after radio siblings change.
                            notifyDataSetChanged();
                        }

                        // Plain toggles and radio switches just turned on reach this point. Their
                        // enable siblings follow the new state; for example, turning log-by-fix
                        // off disables its interval row.
                        if (!deferFinalChange) {
                            if (sc.numEnableSiblings > 0) {
                                for (int enableCnt = 0; enableCnt < sc.numEnableSiblings; enableCnt++) {
                                    sc.enableSiblings[enableCnt].setEnabled(sc.state);
                                }
                            }
                    
                            if (dataDelegate != null) {
                                dataDelegate.setBooleanValue(sc.valueId, sc.state);
                            }
                        }
                        
                        done = true;
                    }
                }
            }
        }
    }
    
	/**
	 * Returns the stored string only for a text child. Switch children, out-of-range positions and
	 * a null delegate all give null.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
        Object retVal = null;
        
        if (groupPosition < numGroups) {
            SettingsGroup group = groups[groupPosition];
            
            if (childPosition < group.numChildren) {
                SettingsChild child = group.children[childPosition];
                
                if (child instanceof SettingsTextChild) {
                    
                    if (dataDelegate != null) {
                        retVal = dataDelegate.getStringValue(child.valueId);
                    }
                }
            }
        }

		return retVal;
	}

	/**
	 * Every child has id 0, which matches hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
        View retVal = null;
        
        if (groupPosition < numGroups) {
            SettingsGroup group = groups[groupPosition];

            if (childPosition < group.numChildren) {
                SettingsChild child = group.children[childPosition];

                if (child instanceof SettingsTextChild) {
                    retVal = getTextView(groupPosition, childPosition, (SettingsTextChild) child);
                    
                } else if (child instanceof SettingsSwitchChild) {
                    // Example: a screen 1080 pixels wide counts as wide, so the label and switch
                    // share one horizontal row. A screen exactly 720 pixels wide does not, so the
                    // switch goes under the label.
                    int numPixels = AndroidUtils.getInstance().getScreenWidthInPixels();
                    
                    // unknown width counts as wide
                    boolean wide = (numPixels == 0 || numPixels > 720);
                    
                    retVal = getSwitchView(groupPosition, childPosition, (SettingsSwitchChild) child, wide);
                }
            }
        }
            
		return retVal;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions at or past numGroups report no children instead of indexing a null slot.
		return (groupPosition < numGroups ? groups[groupPosition].numChildren : 0);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return numGroups;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View retVal = null;
        
        if (groupPosition < numGroups) {
            SettingsGroup group = groups[groupPosition];
                
            // The header is built once and cached in group.nameView. Later calls return its parent
            // layout, which is the same view object each time.
            if (group.nameView == null) {
                LinearLayout layout = new LinearLayout(activity);	
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                    ViewGroup.LayoutParams.MATCH_PARENT));
                
                group.nameView = new TextView(activity);
                group.nameView.setTypeface(null, Typeface.BOLD);
                group.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupTextSize);
                group.nameView.setText(group.name);
                
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(groupXMargin, groupYMargin, 0, groupYMargin);
                
                layout.addView(group.nameView, lp);
                retVal = layout;
                
            } else {
                retVal = (View) group.nameView.getParent();
            }
        }
        
		return retVal;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Only text rows can be selected, and only while enabled; switch rows take input through
		// their own Switch listener.
		boolean retVal = false;
        
        if (groupPosition < numGroups) {
            SettingsGroup group = groups[groupPosition];
            
            if (childPosition < group.numChildren) {
                SettingsChild child = group.children[childPosition];
                
                if (child instanceof SettingsTextChild) {
                    retVal = child.enabled;
                }
            }
        }
        
        return retVal;
	}
    
    void addGroup(String name, int maxNumChildren) {
        // Throws once maxNumGroups groups exist. The array is sized in the constructor and never
        // grows.
        if (numGroups >= maxNumGroups) {
            throw new IndexOutOfBoundsException("groups array not large enough.");
        }
        
        groups[numGroups] = new SettingsGroup(name, maxNumChildren);
        numGroups++;
    }
    
    int addTextChild(String name, int valueId, boolean editable, Class<?> editorActivity) {
        int retVal = 0;
        
        // The child goes into the last added group. The returned index is its position there, used
        // in later addSwitchEnableSibling and addSwitchRadioSibling calls. With no group yet,
        // nothing is added and 0 is returned.
        if (numGroups > 0) {
            groups[numGroups-1].addChild(
                new SettingsTextChild(name, valueId, editable, editorActivity));
            retVal = (groups[numGroups-1].numChildren - 1);
        }
        
        return retVal;
    }
    
    int addSwitchChild(String name, int valueId, int numEnableSiblings, int numRadioSiblings) {
        int retVal = 0;
        
        if (numGroups > 0) {
            // The starting state is read from dataDelegate at this point, so the delegate must be
            // set before switches are added. The last two arguments, the enable-sibling and
            // radio-sibling counts, are passed on to SettingsSwitchChild.
            boolean state = false;
            if (dataDelegate != null) {
                state = dataDelegate.getBooleanValue(valueId);
            }
            
            groups[numGroups-1].addChild(
                new SettingsSwitchChild(name, valueId, state, numEnableSiblings, numRadioSiblings));
            retVal = (groups[numGroups-1].numChildren - 1);
        }
        
        return retVal;
    }
    
    void addSwitchEnableSibling(int switchIndex, int enableSiblingIndex) {
        if (numGroups > 0) {
            // Both indices are positions in the last added group. The call is silently ignored if
            // switchIndex is out of range or not a switch, or if the sibling index is out of
            // range.
            if (groups[numGroups-1].numChildren > switchIndex) {
                
                SettingsChild sc = groups[numGroups-1].children[switchIndex];
                
                if (sc instanceof SettingsSwitchChild) {
                    if (groups[numGroups-1].numChildren > enableSiblingIndex) {
                        ((SettingsSwitchChild) sc).addEnableSibling(
                            groups[numGroups-1].children[enableSiblingIndex]);
                    }
                }
            }
        }
    }
    
    void addSwitchRadioSibling(int switchIndex, int radioSiblingIndex) {
        if (numGroups > 0) {
            if (groups[numGroups-1].numChildren > switchIndex) {
                
                SettingsChild sc = groups[numGroups-1].children[switchIndex];
                
                if (sc instanceof SettingsSwitchChild) {
                    // Uses the same checks as addSwitchEnableSibling. SettingsScreen links each
                    // pair of radio switches in both directions, one call per direction.
                    if (groups[numGroups-1].numChildren > radioSiblingIndex) {
                        ((SettingsSwitchChild) sc).addRadioSibling(
                            groups[numGroups-1].children[radioSiblingIndex]);
                    }
                }
            }
        }
    }
    
    /**
     * Sizes are pixels and are applied with COMPLEX_UNIT_PX; margins are pixels too.
     */
    void setGroupTextDims(float size, int xMargin, int yMargin) {
        groupTextSize = size;
        groupXMargin = xMargin;
        groupYMargin = yMargin;
    }
    
    void setChildTextDims(float size, int xMargin, int yMargin) {
        childTextSize = size;
        childXMargin = xMargin;
        childYMargin = yMargin;
    }
    
    void setCaretTextDims(float size, int xMargin) {
        caretTextSize = size;
        caretXMargin = xMargin;
    }
    
    void setSwitchDims(int switchLabelYMargin, int switchXMargin, int switchYMargin) {
        this.switchLabelYMargin = switchLabelYMargin;
        this.switchXMargin = switchXMargin;
        this.switchYMargin = switchYMargin;
    }
    
    /**
     * Builds the '>' marker placed at the end of editable text rows, with caretXMargin pixels of
     * right margin.
     */
    private View getCaretView(boolean isLTR) {
        RelativeLayout rl = new RelativeLayout(activity);
        rl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                         ViewGroup.LayoutParams.WRAP_CONTENT));
        rl.setHorizontalGravity(Gravity.END);
        rl.setVerticalGravity(Gravity.TOP);
        
        TextView caretTV = new TextView(activity);
        caretTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, caretTextSize);
        caretTV.setText(">");
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, caretXMargin, 0);
        rl.addView(caretTV, lp);
        
        return rl;
    }
    
    private View getTextView(int groupPosition, int childPosition, SettingsTextChild child) {
        View retVal = null;
        
        // nameView stays null until the first call, so the row is built only once. Later calls
        // reuse the cached layout but refresh the value text from the delegate, because the value
        // may have changed since it was drawn.
        if (child.nameView == null) {
            boolean isLTR = AndroidUtils.getInstance().UIisLTR();
            
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout vertLayout = new LinearLayout(activity);
            vertLayout.setOrientation(LinearLayout.VERTICAL);
            vertLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            layout.addView(vertLayout);

            child.nameView = new TextView(activity);
            // Applies the stored enabled flag now that nameView exists. A row disabled by its
            // switch before it was drawn therefore shows non-bold text.
            child.setEnabled(child.enabled);
            child.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, childTextSize);
            child.nameView.setText(child.name);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(childXMargin, childYMargin, 0, childYMargin);

            vertLayout.addView(child.nameView, lp);

            TextView valueTV = new TextView(activity);
            valueTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, childTextSize);
            
            // Reusing lp gives the value line the same margins as the name line.
            vertLayout.addView(valueTV, lp);
            child.valueView = valueTV;
            
            Object value = getChild(groupPosition, childPosition);
            if (value != null) {
                valueTV.setText(value.toString());
            }
            
            // Only editable rows get a click listener and, in left-to-right layouts, a caret; taps
            // on other text rows do nothing.
            if (child.editable) {
                if (isLTR) {
                    layout.addView(getCaretView(isLTR));
                }
                
                layout.setOnClickListener(new View.OnClickListener() { 
                    @Override 
                    public void onClick(View v) { 
                        handleClick(v); 
                    } 
                });
            }

            retVal = layout;
            
        } else {
            // Walks from nameView up to the vertical layout and then to the row layout returned on
            // the first build.
            retVal = (View) child.nameView.getParent().getParent();
            
            Object value = getChild(groupPosition, childPosition);
            
            if (value != null) {
                ((TextView)child.valueView).setText(value.toString());
            }
        }
        
        return retVal;
    }
    
    private View getSwitchView(int groupPosition, int childPosition, SettingsSwitchChild child, boolean wide) {
        View retVal = null;
        
        if (child.nameView == null) {
            LinearLayout layout = new LinearLayout(activity);
            // Wide screens put the label and switch side by side; narrow screens stack the switch
            // under the label.
            layout.setOrientation((wide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL));
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT));

            child.nameView = new TextView(activity);
            child.setEnabled(child.enabled);
            child.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, childTextSize);
            child.nameView.setText(child.name);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(childXMargin, switchLabelYMargin, 0, switchLabelYMargin);

            layout.addView(child.nameView, lp);
            
            RelativeLayout rl = new RelativeLayout(activity);
            rl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                             ViewGroup.LayoutParams.WRAP_CONTENT));
            rl.setHorizontalGravity(Gravity.END);
            
            layout.addView(rl);

            Switch valueSwitch = new Switch(activity);
            
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            
            // Wide rows give the switch a top margin; narrow rows give it a bottom margin, since
            // it sits below the label.
            if (wide) {
                rlp.setMargins(0, switchYMargin, switchXMargin, 0);
            } else {
                rlp.setMargins(0, 0, switchXMargin, switchYMargin);
            }
            
            rl.addView(valueSwitch, rlp);
            child.valueView = valueSwitch;

            // The state is set before the listener is attached, so restoring the saved state does
            // not call handleClick and write it back.
            valueSwitch.setChecked(child.state);
                
            valueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton sw, boolean isOn) {
                    handleClick(sw);
                }
            });
            
            retVal = layout;
            
        } else {
            // Walks from the Switch up to its RelativeLayout and then to the row layout.
            retVal = (View) child.valueView.getParent().getParent();
        }
        
        return retVal;
    }
}
