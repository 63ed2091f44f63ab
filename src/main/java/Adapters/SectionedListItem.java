/*
 * Plain row model for a sectioned list: each row is either an item with two texts and an id, or a
 * section header carrying only main text, id -1 and isSection set.
 */
package Adapters;

public class SectionedListItem {

    public String mainText="";
    public String secondText="";
    public int id=-1;
    public int position=0;
    public boolean isSection=false;

    public SectionedListItem(String mainText,String secondText,int id,boolean isSection){
        this.mainText=mainText;
        this.secondText=secondText;
        this.id=id;
        this.isSection=isSection;

    }

    public static SectionedListItem CreateItem(String mainText,String secondText,int id){
        return new SectionedListItem(mainText,secondText,id,false);
    }

    public static SectionedListItem CreateSection(String mainText){
        return new SectionedListItem(mainText,"",-1,true);
    }

}
