/*
 * Extends the API response with transfer progress: total, current amount, speed and estimated
 * remaining time, each -1 while unknown. add2Current updates the counters as data arrives, and
 * toJSON and fromJSON carry the four values alongside the base result and error.
 */
package welteria;

import com.jelastic.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressResponse extends Response {
    private int total=-1;
    private int current=-1;
    private int time=-1;
    private int speed=-1;
    private long startTime;
    private long currTime;

    public ProgressResponse() {
        super(0);
    }

    public ProgressResponse(int result, String error) {
        super(result, error);
    }
    
    public int getCurrent() {
        return current;
    }    
    
    public void setCurrent(int current){
        this.current = current;
    }
    
    public int getSpeed() {
        return speed;
    }    
    
    public void setSpeed(int speed){
        this.speed = speed;
    }
    
    public int getTime() {
        return time;
    }    
    
    public void setTime(int time){
        this.time = time;
    }
    
    public int getTotal() {
        return total;
    }    
    
    public void setTotal(int total){
        this.total = total;
    }
    
    /**
     * The first call sets current to 0 and starts the clock, so speed is averaged from then on.
     * For example, 5000 added over 2000 ms gives a speed of 2500 per second; with a total of
     * 10000, time is ceil(5000/2500) = 2 seconds. While total is unknown, time stays unknown.
     */
    public void add2Current(int length) {
    	
    	if (this.current==-1) {
    		this.current=0;
    		startTime=System.currentTimeMillis();
    	}
    	currTime=System.currentTimeMillis();
    	
    	this.current=this.current+length;
		// Skips the speed update when no time has passed since the first call, which would
		// otherwise divide by zero.
		if (this.currTime!=this.startTime) {
			// Elapsed milliseconds are turned into seconds, so speed is units per second averaged
			// over the whole transfer so far.
			this.speed=Math.round(this.current/((this.currTime-this.startTime)/1000f));
			if (this.speed!=0 && this.total!=-1)
				this.time=(int)Math.ceil((this.total-this.current)/(float)this.speed);
		}
		
		// Reaching exactly the total marks the transfer as done; overshooting it leaves speed and
		// time as just computed.
		if (this.current==this.total) {
			this.speed=0;
			this.time=0;
		}
    }
    
    @Override
    public ProgressResponse fromString(String input) {
    	try { 
    		return fromJSON(new JSONObject(input));
    	} catch (JSONException ex) {
    		// Unparseable input gives a fresh response with result 99 and the parse error as its
    		// message.
    		return new ProgressResponse(99, ex.toString());
    	}
    }

    @Override
    public JSONObject toJSON() {
    	JSONObject responseJSON=super.toJSON();
    	try { 
    		responseJSON.put("total", getTotal()).put("current", getCurrent()).put("speed", getSpeed()).put("time", getTime());
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		try {
				responseJSON.put("result", 99).put("error", ex.toString());
			} catch (JSONException e) {
			}
    	}
    	return responseJSON;
    }

    @Override
    public ProgressResponse fromJSON(JSONObject jsonObj) {
    	Response basicResponse=super.fromJSON(jsonObj);
    	try {
    		// Only keys that are present overwrite fields; if one holds a non-integer, the fields
    		// set before it stay set and the result becomes 99.
    		if(jsonObj.has("total")) setTotal(jsonObj.getInt("total"));
	    	if(jsonObj.has("current")) setCurrent(jsonObj.getInt("current"));
	    	if(jsonObj.has("speed")) setSpeed(jsonObj.getInt("speed"));
	    	if(jsonObj.has("time")) setTime(jsonObj.getInt("time"));
    	} catch (JSONException ex) {
    		basicResponse=new Response(99, ex.toString());
    	}
    	// Result and error come from the base parse, or from the 99 failure response, and are
    	// copied onto this object, which is what gets returned.
    	setResult(basicResponse.getResult());
    	setError(basicResponse.getError());
    	return this;
    }
}
