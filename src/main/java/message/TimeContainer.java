/*
 * Wraps a single Calendar value, which is null until setTimer is called.
 */
package message;

import java.util.Calendar;

public class TimeContainer {
    private Calendar timer;
    
    public Calendar getTimer() {
        return timer;
    }
    public void setTimer(Calendar timer) {
        this.timer = timer;
    }	
    
    
}
