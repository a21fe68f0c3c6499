package com.jalleza.netlogger;

/**
 * An entry with an on/off switch. Enable siblings are enabled while it is on; radio siblings are
 * turned off when it is turned on. Both capacities are fixed here, as in SettingsGroup.
 */
class SettingsSwitchChild extends SettingsChild {
    boolean state = false;
    SettingsChild[] enableSiblings = null;
    int numEnableSiblings = 0;
    SettingsChild[] radioSiblings = null;
    int numRadioSiblings = 0;
    
    SettingsSwitchChild(String name, int valueId, boolean state, int maxNumEnableSiblings, int maxNumRadioSiblings) {
        super(name, valueId);
        this.state = state;
        enableSiblings = new SettingsChild[maxNumEnableSiblings];
        radioSiblings = new SettingsChild[maxNumRadioSiblings];
    }
    
    /**
     * The sibling takes this switch's state at once. Throws when full.
     */
    void addEnableSibling(SettingsChild child) {
        if (numEnableSiblings >= enableSiblings.length) {
            throw new IndexOutOfBoundsException("enableSiblings array not large enough.");
        }
        
        enableSiblings[numEnableSiblings] = child;
        numEnableSiblings++;
        child.setEnabled(state);
    }
    
    void addRadioSibling(SettingsChild child) {
        if (numRadioSiblings >= radioSiblings.length) {
            throw new IndexOutOfBoundsException("radioSiblings array not large enough.");
        }
        
        radioSiblings[numRadioSiblings] = child;
        numRadioSiblings++;
    }
}
