/*
 * Feeds a drop-down list of users from its own UserList plus a parallel list of ids used to skip
 * repeats. addAll adds only users whose id is new, while add records every user and also passes it
 * to the ArrayAdapter base. The filter does not narrow the list: any non-null constraint returns
 * all held users, and the constraint is saved for getFilterConstraint. Both the main view and the
 * drop-down view are built by bindView.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mobi.eldaren.R;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

public class UsersAutoCompleteAdapter extends ArrayAdapter<User> implements Filterable {
    
    private Context context;
    
    UserList users;
    /**
     * Ids of the users in users, in the same order; addAll checks it to skip a user whose id is
     * already held.
     */
    private List<Long> userIds;
    
    private LayoutInflater inflater;
    
    /**
     * The last constraint passed to performFiltering, possibly null.
     */
    CharSequence filterConstraint;
    
    public UsersAutoCompleteAdapter(Context context, int resource, int textViewResourceId) {
    	super(context, resource, textViewResourceId);
    	
    	this.context = context;
    	this.inflater = LayoutInflater.from(context);
    	this.users = new UserList();
    	this.userIds = new ArrayList<Long>();
	}
    
	public UsersAutoCompleteAdapter(Context context, int textViewResourceId) {
    	super(context, textViewResourceId);
    	
    	this.inflater = LayoutInflater.from(context);
    	this.users = new UserList();
    	this.userIds = new ArrayList<Long>();
	}

	@Override
    public int getCount() {
    	// The count and items come from users, not from the base adapter's own storage.
    	return users.size();
    }
    
    @Override
    public User getItem(int position) {
    	return users.get(position);
    }
    
    @Override
    public void add(User object) {
    	// No duplicate check here; the user goes into both lists and into the base adapter.
    	users.add(object);
    	userIds.add(object.id);
    	super.add(object);
    }
    
    @Override
    public void addAll(Collection<? extends User> collection) {
    	// Users are compared by id rather than by equality, and the base adapter is not updated.
    	// One notify covers the whole batch.
    	for (User user : collection) {
    		if (!userIds.contains(user.id)) {
    			users.add(user);
    			userIds.add(user.id);
    		}
    	}
    	
    	notifyDataSetChanged();
    }
    
    @Override
    public void clear() {
    	// Clears all three stores so ids, users and the base adapter stay in step.
    	users.clear();
    	userIds.clear();
    	super.clear();
    }
    
    @Override  
    public Filter getFilter() {  
        // A new Filter is created on each call.
        Filter filter = new Filter() {  
            @Override  
            protected FilterResults performFiltering(CharSequence constraint) {  
            	
                FilterResults filterResults = new FilterResults();  
                // Stored so callers can later read which text produced the current results.
                filterConstraint = constraint;
                
                // A null constraint leaves count at 0, which publishResults treats as no results,
                // so it invalidates the list.
                if (constraint != null) {
                	filterResults.values = users;
                	filterResults.count = users.size(); 
                }
                
                return filterResults;  
            }  
            
            @Override  
            protected void publishResults(CharSequence contraint, FilterResults results) {  
                if (results != null && results.count > 0) {
                	notifyDataSetChanged();  
                }
                else {
                	notifyDataSetInvalidated();  
                }
                
            }};  
            
        return filter;  
    }  
	
    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
    	return bindView(position, convertView, viewgroup);
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup viewgroup) {
    	return bindView(position, convertView, viewgroup);
    }
    
    private View bindView(int position, View view, ViewGroup viewgroup) {
    	// A fresh row is inflated on every call instead of reusing the passed view.
    	View rowview = inflater.inflate(R.layout.dropdown_item, viewgroup, false);
		NetworkImageView avatarView = (NetworkImageView) rowview.findViewById(R.id.dropdown_avatar);
		TextView nameView = (TextView) rowview.findViewById(R.id.user_name);
		
		User user = users.get(position);
		
		if (user != null) {
			if (!TextUtils.isEmpty(user.profilePhotoUrl)) 
				ImageHelper.loadImage(user.profilePhotoUrl, R.drawable.ic_default_avatar, avatarView); // default avatar
			else 
				avatarView.setImageResource(R.drawable.ic_default_avatar);
			
			UserHepler.formatUsername(nameView, user);
		}
        
        return rowview;
    }
	
    public CharSequence getFilterConstraint() {
    	return this.filterConstraint;
    }
}
