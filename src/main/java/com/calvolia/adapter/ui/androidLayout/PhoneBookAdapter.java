/*
 * Binds contact items from a PhoneBookComponent to list rows in the styles the component names:
 * contact, shop, double row, SMS and slide. The constructor builds a map from each section key to
 * the position where its run of rows starts, and getView uses it to show a header only on that
 * row. getView inflates a row view, caches a PhoneBookHolder on it, and reuses a recycled row only
 * when it was built for the current style. It also loads the avatar, fills that style's text
 * fields with shortened values, and attaches listeners that carry the holder or the contact.
 * formatTime shortens timestamps for the slide style.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.util.ImageLoader;
import com.calvolia.binary.PhoneBookComponent;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.util.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PhoneBookAdapter extends ArrayAdapter{
    /**
     * Source of the rows and of every style name, color and drawable used in getView.
     */
    PhoneBookComponent component;
    /**
     * Maps each section key to the first position of its run; empty when sections are off.
     */
    public HashMap sectionIndex;
    /**
     * Layout inflated for each new row view.
     */
    private int layoutId;
    /**
     * The rows come from list.items. When withSections is true, a section index is also built from
     * the items' section keys.
     */
    public PhoneBookAdapter( Context context, int layoutId, PhoneBookComponent list ,boolean withSections ){
        // ArrayAdapter keeps list.items as its backing list, so getItem reads the component's
        // items directly.
        super(context, layoutId, list.items);
        if (component != null)
            component = null;
        this.component = list;
        List items = component.items;
        this.layoutId = layoutId;
        
        HashMap index = new HashMap();
        if(sectionIndex!= null)
            sectionIndex.clear();
         
        //初始化indexer  
        if (withSections) {
            // Example: keys A, A, B, B, C give {A=0, B=2, C=4}. A key that returns after another
            // run is overwritten with the later start, so A, B, A gives {A=2, B=1}.
            for (int i = 0; i < items.size(); i++) {//遍历data  
                String key = ((ContactItem) items.get(i)).getSectionKey();//当前元素的首字母  
                int pos = i - 1;
                // The first item always starts a section, whatever its key (also "#").
                String prev = pos >= 0 ? ((ContactItem) items.get(pos)).getSectionKey() : "#";  
                if (pos < 0 || !prev.equals(key)) {  
                    index.put(((ContactItem) items.get(i)).getSectionKey(), i);  
                } 
            }  
        }
        // When withSections is false the map stays empty, and getView shows no section headers.
        this.setSectionIndex(index);
    }
    public HashMap getSectionIndex() {
        return sectionIndex;
    }
    public void setSectionIndex(HashMap sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    
    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        try{
            View view=null;
            PhoneBookHolder holder=null;
            // Every item must be a ContactItem, or the cast throws.
            ContactItem contact = (ContactItem) getItem(position);
            AdapterLog.debug("PhoneBookAdapter getView mCompoentPoneBook.style="+component.style);
             //判断当前显示的item布局类型是否正确
            if(convertView != null &&!((PhoneBookHolder)convertView.getTag()).style.equalsIgnoreCase(component.style) )
            {
                // A recycled row is kept only if its holder's style matches the component's
                // current style, since a row built for another style lacks that style's views. Its
                // tag must be the PhoneBookHolder set below.
                convertView=null;                                
            }
            
            //避免重复渲染
            if(convertView == null){
                // The layout root must be a LinearLayout. Otherwise the cast throws, and getView
                // throws it on.
                view  = (LinearLayout)LayoutInflater.from(this.getContext()).inflate(layoutId, null);
                holder = new PhoneBookHolder();
                // The holder's style is fixed here and decides which fields it has; binding below
                // relies on it matching component.style.
                holder.style = component.style;
                holder.itemLayout =   (RelativeLayout)(view.findViewById(ResourceIds.idItem));
                // Color.parseColor throws on a color string it cannot read.
                holder.itemLayout.setBackgroundColor(Color.parseColor(component.itemBackgroundColor));
                holder.itemLayout.setOnTouchListener(new ItemTouchListener(this,holder));
                
                //可滑动显示删除按钮的样式中，需要添加右部删除部分的记录
                if(holder.style.equals(component.slideStyle) ||
                        holder.style.equals(component.smsStyle) )
                {
                    // Only the slide and SMS styles have a delete area; in the others deleteLayout
                    // stays null.
                    holder.deleteLayout =  (RelativeLayout)(view.findViewById(ResourceIds.idDelete));
                    holder.deleteLayout.setBackgroundDrawable(component.deleteBackground);
                    holder.deleteLayout.setOnTouchListener(new DeleteTouchListener(this,holder));
                }
                holder.avatarView = (ImageView)view.findViewById(ResourceIds.idAvatar);
                holder.nameText = (TextView)view.findViewById(ResourceIds.idName);
                 
                //联系人,商城风格中头像右侧元素
                if(holder.style.equals(component.contactStyle)||
                        holder.style.equals(component.shopStyle))
                {
                    // Each style looks up only the text views its layout has. Fields for other
                    // styles stay null, and binding for the same style does not use them.
                    holder.companyText = (TextView)view.findViewById(ResourceIds.idCompany);
                    holder.companyText.setBackgroundColor(component.labelBackgroundColor);
                    holder.companyText.setTextColor(component.labelTextColor);              
                    holder.descriptionText = (TextView)view.findViewById(ResourceIds.idDescription);
                }
                else if(holder.style.equals(component.doubleRowStyle))//双排显示风格中元素
                {
                    holder.companyText = (TextView)view.findViewById(ResourceIds.idCompany);
                    holder.companyText.setBackgroundColor(component.labelBackgroundColor);
                    holder.companyText.setTextColor(component.labelTextColor);              
                    holder.descriptionText = (TextView)view.findViewById(ResourceIds.idDescription);
                    holder.phoneText = (TextView)view.findViewById(ResourceIds.idPhone);
                }
                else if(holder.style.equals(component.smsStyle)||
                        holder.style.equals(component.slideStyle))        //短信风格和可滑动风格中元素
                {
                    holder.companyText = (TextView)view.findViewById(ResourceIds.idCompany);
                    holder.companyText.setBackgroundColor(component.labelBackgroundColor);
                    holder.companyText.setTextColor(component.labelTextColor);           
                    holder.phoneText = (TextView)view.findViewById(ResourceIds.idPhone);
                    holder.contentText = (TextView)view.findViewById(ResourceIds.idContent);
                    holder.titleText = (TextView)view.findViewById(ResourceIds.idTitle);
                    
                    holder.cityText = (TextView)view.findViewById(ResourceIds.idCity);
                    holder.timeText = (TextView)view.findViewById(ResourceIds.idTime);
                    holder.directionIcon = (ImageView)view.findViewById(ResourceIds.idDirection);                    
                    
                }           
                holder.sectionLayout = (LinearLayout)view.findViewById(ResourceIds.idSection);
                holder.sectionText = (TextView)view.findViewById(ResourceIds.idSectionText);
                // Storing the holder on the view lets a later call with this view as convertView
                // skip the lookups.
                view.setTag(holder);
            } else {
                view  = convertView;
                holder = (PhoneBookHolder)view.getTag();
            }
            
            String name = contact.getName();
            // Names longer than five characters are cut, so "ABCDEFG" shows as "ABCDE...".
            if( name.length()>5 ) 
                name = name.substring(0, 5)+"...";
            holder.nameText.setText(name);
            String imgPath = contact.getImagePath();
            //clear old data
            if (holder.avatarBitmap != null){
                // The holder's bitmap belongs to the row this view showed before, so it is
                // recycled before the view shows another contact.
                holder.avatarBitmap.recycle();
            }
            // Avatars are decoded at 50 by 50 pixels.
            if( !ObjectUtil.isEmpty(imgPath)){
                int picWidth = 50;
                int picHeight = 50;
                holder.avatarBitmap = ImageLoader.loadBitmap(picWidth, picHeight, imgPath);
            }
            
            // With no image path, the holder still points at the bitmap recycled above, so the
            // isRecycled check sends such rows to the default avatar.
            if(!ObjectUtil.isEmpty(holder.avatarBitmap) &&  !holder.avatarBitmap.isRecycled())
            {
                holder.avatarView.setImageBitmap( holder.avatarBitmap);
            } else {
                // Sex "F" in any case picks the female drawable; any other value picks the default
                // one.
                if(contact.getSex().equalsIgnoreCase("F"))
                    holder.avatarView.setImageResource(ResourceIds.drawableAvatarFemale);
                else
                    holder.avatarView.setImageResource(ResourceIds.drawableAvatarDefault);
            }
            
            
            // A header shows only on the first row of each section. When the index is not empty,
            // every row's key must be in it; otherwise the lookup fails and getView throws.
            if(sectionIndex.size() > 0){
                // Example: with {A=0, B=2}, row 2 with key B shows the B header and row 3 hides
                // it.
                if( position ==  ((Integer)sectionIndex.get( contact.getSectionKey() )).intValue() ){
                    holder.sectionText.setText( contact.getSectionKey() );
                    
                    holder.sectionLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.sectionLayout.setVisibility(View.GONE);
                }
            }
            
            //单排、短信、可滑动显示风格中元素
            String companyName = contact.getCompanyName();
            // Company name and mobile phone are cut to five characters, as the name is; both must
            // be non-null.
            if(companyName .length()> 5)
                companyName = companyName.substring(0, 5)+"...";
            
            String mobilePhone = contact.getMobilePhone();
            if(mobilePhone.length()> 5)
                mobilePhone = mobilePhone.substring(0, 5)+"...";
            // Binding follows component.style, which agrees with holder.style because mismatched
            // recycled rows were dropped above.
            if( component.style.equals(component.contactStyle) ||
                    component.style.equals(component.shopStyle) )
            {
                if(ObjectUtil.isEmpty(companyName ))
                    holder.companyText.setVisibility(View.GONE);
                else
                {
                    holder.companyText.setVisibility(View.VISIBLE);
                    holder.companyText.setText(companyName); 
                }
                // The description is set as is; the shop style then hides the section header,
                // whatever the index says.
                holder.descriptionText.setText(contact.getDescription());
                
                //如果是商户信息展示，隐藏开头字母头部分
                if(component.style.equals(component.shopStyle))
                    holder.sectionLayout.setVisibility(View.GONE);
            }
            else if (component.style.equals( component.smsStyle ) )
            {
                // The SMS and slide styles always hide the section header.
                holder.sectionLayout.setVisibility(View.GONE);
                if(ObjectUtil.isEmpty(companyName ))
                    holder.companyText.setVisibility(View.GONE);                    
                else
                {
                    holder.companyText.setVisibility(View.VISIBLE);
                    holder.companyText.setText(companyName);
                }
                holder.phoneText.setText(mobilePhone);
                holder.contentText.setText(contact.getContent());
                
                String title = contact.getTitle();
                // Titles over twelve characters keep twelve and get "...", so a 15-character title
                // shows its first 12 plus the dots.
                if(title.length()> 12)
                    title = title.substring(0, 12)+"...";
                holder.titleText.setText(title);
            } else if (component.style.equals( component.slideStyle ) )   {
                holder.sectionLayout.setVisibility(View.GONE);
                if(ObjectUtil.isEmpty(companyName ))
                    holder.companyText.setVisibility(View.GONE);                    
                else
                {
                    holder.companyText.setVisibility(View.VISIBLE);
                    holder.companyText.setText(companyName);
                }
                holder.phoneText.setText(mobilePhone);
                holder.contentText.setText(contact.getContent());
                
                String cityName = contact.getCityName();
                // An empty city gives empty text, so no bare "()" shows.
                if(!cityName.equalsIgnoreCase(""))
                    holder.cityText.setText("(" + cityName +")");
                else
                    holder.cityText.setText("");
                // A time that cannot be parsed gives an empty string.
                String timeString = formatTime(contact.getTime());
                if( !ObjectUtil.isEmpty(holder.timeText))
                    holder.timeText.setText(timeString);
                // "O" shows the outgoing icon and "I" the incoming icon. Other values clear the
                // icon.
                if(contact.getDirection().equalsIgnoreCase("O"))                  
                    holder.directionIcon.setImageResource(ResourceIds.drawableOutgoing);
                else if(contact.getDirection().equalsIgnoreCase("I")) 
                {   
                    holder.directionIcon.setImageResource(ResourceIds.drawableIncoming);
                }
                else
                    holder.directionIcon.setImageDrawable(null);
            }else if (component.style.equals( component.doubleRowStyle ))   {
                if(ObjectUtil.isEmpty(companyName ))
                    holder.companyText.setVisibility(View.GONE);
                else
                {
                    holder.companyText.setVisibility(View.VISIBLE);
                    holder.companyText.setText(companyName);
                }
                holder.descriptionText.setText(contact.getDescription());
                holder.phoneText.setText(mobilePhone);
            }
            // Listeners are set on every bind, so a reused row reports the contact it now shows,
            // not the one it showed before.
            holder.itemLayout.setOnClickListener( new ItemClickListener(this,contact));
            
            // deleteLayout exists only for these two styles.
            if(holder.style.equals(component.smsStyle) ||
                    holder.style.equals(component.slideStyle))
                holder.deleteLayout.setOnClickListener( new DeleteClickListener(this,contact));
            return view;
        } catch(Exception ex){
            // Any exception while binding is printed and thrown on: the list view cannot take a
            // null row.
            ex.printStackTrace();
            throw ex;
        }
    }
    
    /**
     * Parses "yyyy-MM-dd HH:mm" and shortens it by age. A time on the same day gives "HH:mm", so
     * an input ending in 14:30 gives "14:30". An earlier day in the same year gives "MM-dd", and
     * an earlier year gives "yyyy-MM-dd". Later times keep the full pattern.
     */
    private String formatTime(String sourceTime)
    {
        SimpleDateFormat formatter = null;
        String timeTip = "";
        try{
            Date now = new Date();
            // The input must begin with this pattern; DateFormat.parse may ignore text after it.
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date time = formatter.parse(sourceTime);
            
            Calendar rightNow = Calendar.getInstance();
            // The input time's year and day of year are read before the calendar is reset to now.
            rightNow.setTime(time);
    
            int year = rightNow.get(Calendar.YEAR);
            int day = rightNow.get(Calendar.DATE);
            int dayOfYear = rightNow.get(Calendar.DAY_OF_YEAR);
            
            rightNow = Calendar.getInstance();
            rightNow.setTime(now);

            // Both calendars use the default time zone, so "same day" means the same local
            // calendar day.
            if(rightNow.get(Calendar.YEAR) == year)
            {
                if( rightNow.get(Calendar.DAY_OF_YEAR) == dayOfYear)
                {
                    // Example: if today is day 100 of this year, an input on day 100 gives HH:mm
                    // and one on day 90 gives MM-dd.
                    formatter.applyPattern("HH:mm");
                }else if( rightNow.get(Calendar.DAY_OF_YEAR) > dayOfYear)
                {
                    formatter.applyPattern("MM-dd");
                }
            }
            else if (rightNow.get(Calendar.YEAR) > year)
                formatter.applyPattern("yyyy-MM-dd");
            timeTip = formatter.format(time);
            System.out.println(timeTip);
        } catch(Exception ex){
            // Any exception while parsing or formatting is printed and gives an empty string.
            ex.printStackTrace();
            return "";
        }
        return timeTip;
        
    }
}
