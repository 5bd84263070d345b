/*
 * Holds one address-book entry as a name split on single spaces plus an email address, and orders
 * entries by full name so that sorting a list puts repeated names next to each other.
 */
package com.gallador.cocoskit.services.contacts;

public class Contact implements Comparable<Contact>
{
    private String fullName[];
    private String emailAddress;
    private int numNames;
    private static final String LOG_TAG = "Contact_java";
    
    public Contact(String inName, String inEmailAddress)
    {
        emailAddress = inEmailAddress;
        
        // Splitting on one space keeps empty parts: "Ann  Lee" becomes ["Ann", "", "Lee"], which
        // getFullName joins back to "Ann  Lee".
        fullName = inName.split(" ");
        numNames = fullName.length;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public String getFirstName()
    {
        return fullName[0];
    }

    public String getFullName()
    {
        String result = "";
        // Parts are joined with single spaces, so "Ann Lee" stays "Ann Lee".
        for( int i = 0; i < numNames; i++)
        {
            result += (i > 0 ? " " : "") + fullName[i];
        }
        
        return result;
    }

    public String getLastName()
    {
        String result = "";
        // A one-part name such as "Cher" gives an empty last name rather than repeating the first
        // name.
        if(fullName.length > 1)
        {
            result += fullName[fullName.length-1];
        }
        
        return result;
    }

    @Override
    public int compareTo(Contact inContact)
    {
        // Names equal but for case are ordered case-sensitively, so exact repeats end up adjacent.
        int result = this.getFullName().compareToIgnoreCase(inContact.getFullName());
        return result != 0 ? result : this.getFullName().compareTo(inContact.getFullName());
    }
}
