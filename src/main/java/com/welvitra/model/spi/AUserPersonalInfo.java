package com.welvitra.model.spi;

import com.welvitra.db.api.DBException;

import java.util.Date;

public interface AUserPersonalInfo
{
	public void load( AUser user )  throws DBException;
	public void save() throws DBException;
	
	public String getUserName();
	public void setUserName( String aUserName );

	public String getGender();
	public void setGender( String aGender );
	public boolean isMale();
	
	public Date getBirthday();
	public void setBirthday( Date aDate );
	public int getAge();

	public int getHeight();
	public void setHeight( int aHeight );

	public double getInitialWeight();
	public void setInitialWeight( double aWeight );

	public String getUnits();
	public void setUnits( String aUnits );
	public boolean isImperial();
	
	public String getDefActivityLevel();
	public void setDefActivityLevel( String aUnits );

    /**
     * Any class which needs to react on personal info change may subscribe for that event.
     * That used for UI components which need to change visual representation according 
     * current user info 
     * @param ll
     */
    void addUserPersonalInfoListener( AUserPersonalInfoListener ll );
    void removeUserPersonalInfoListener( AUserPersonalInfoListener ll );
    void userPersonalInfoChanged();
}
