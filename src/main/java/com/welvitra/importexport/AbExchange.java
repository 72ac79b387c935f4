/*
 * Holds the shared state and helpers for a long-running job that a subclass carries out in doit(),
 * run through Runnable and reporting to a Swing progress dialog. A subclass sets the size, topic
 * and added amounts through this class, and polls isCanceled() between steps. isCanceled() asks
 * the user to confirm and swaps in a fresh monitor when they decline. Errors go into errormsg and
 * folder and leaf counts into nFolders and nLeaves, which the two dialog methods then show. Static
 * helpers cover file name parts, the stored user directory, a file chooser with CSV/XML filters,
 * refreshing the tree view and reducing node selections to their top-most members.
 */
package com.welvitra.importexport;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.PropNode;
import com.welvitra.views.BWMBeanTreeView;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.ProgressMonitor;
import javax.swing.filechooser.FileFilter;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/**
 * The record loader, monitor and counters belong to one job instance, but title is static and is
 * shared by every instance.
 */
public abstract class AbExchange implements Runnable {
   
   public static final String attrNamePATH = "path";
   
   /**
    * Stays null when the no-argument constructor is used, so every progress method checks it
    * before use.
    */
   protected ProgressMonitorInner pmonitor = null; 
   protected String errormsg = null;
   protected Exception errorException = null;
   protected Component parentComponent = null;
   /**
    * Once true, isCanceled() returns true without asking again; setBreakFlag can also set it from
    * outside.
    */
   protected boolean bBreak = false;

   protected ARecordLoader rl = null;


   // statistic
   protected int nFolders = 0;
   protected int nLeaves = 0;
   
   public static String title = null;

   
/**
 * @param comp parent component (usually TopComponent)
 * @param mainTitle main title for progress status
 * @param topic initial note of the progress monitor
 */
   protected AbExchange(Component comp,String mainTitle,String topic){
      // This overwrites the static title for all instances, so the last job constructed decides
      // the text in every cancel prompt.
      title = mainTitle;
      parentComponent = comp;
      pmonitor = new ProgressMonitorInner(parentComponent,title,topic);
   }

   protected AbExchange(){
      title = "TEST";
   }
   
   /**
    * Returns true only if the flag is already set or the user answers YES to the confirmation. A
    * NO answer clears the flag and replaces the monitor, so polling can go on.
    */
   protected boolean isCanceled(){
      if(bBreak)
         return true;
      if(pmonitor != null){
         bBreak = pmonitor.isCanceled();
         if(bBreak){
            NotifyDescriptor d = new NotifyDescriptor.Confirmation
            (new StringBuffer().append("Do you really want to stop ").append(title).append("?").toString(),
             "Confirm", NotifyDescriptor.YES_NO_OPTION);
            Object result = DialogDisplayer.getDefault().notify(d);
            if(result == NotifyDescriptor.YES_OPTION){
               bBreak = true; 
               return true;
            }
            // the canceled monitor can't be reused, so continue with a new one
            ProgressMonitorInner pmonitorNew = new ProgressMonitorInner(parentComponent,title,
               "continue");
            // Carries over the note, maximum and progress so that the new dialog resumes at the
            // same position; the new maximum is one above the old.
            pmonitorNew.setNote(pmonitor.getNote());
            
            pmonitorNew.setMaximum(pmonitor.getMaximum()+1);
            pmonitorNew.setProgress(pmonitor.getProgress());
            
            
            // The old monitor is closed before the field is replaced, so only one dialog stays
            // open.
            pmonitor.close();
            pmonitor = pmonitorNew;
            bBreak = false;

         }
      }    
      return false;
   }
   
   public void setRecordLoader(ARecordLoader rl){
      this.rl = rl; 
   }

   public void setBreakFlag(boolean bBreak){
      this.bBreak = bBreak;
   }
   
   
   /** set progress size */
   public void setSize(long size){
      // The size is narrowed to int, so values above Integer.MAX_VALUE wrap around.
      if(pmonitor != null) pmonitor.setMaximum((int)size);
   }
   
   public void setTopic(String topic){
      if(pmonitor != null) pmonitor.setNote(topic);
   }

   public void addValue(long value){
      if(pmonitor != null) pmonitor.addValue(value);
   }
   
   /**
    * Loads the default loader lazily on first use unless setRecordLoader supplied one.
    */
   public ARecordLoader getRecordLoader() throws DBException{
      if(rl==null)
         rl = BWMdb.Factory.getDefault().getRecordLoader(); 
      return rl;
   }

   
   public String getFoldersCount(){
      return String.valueOf(nFolders);
   }
   public String getLeavesCount(){
      return String.valueOf(nLeaves);
   }
   
   public String getError(){
      return errormsg;
   }
   
   public void setError(String error){
      errormsg = error;
   }
   
   /**
    * The message is the localized "ProcessIsBroken" text, a newline, and errormsg when it is set;
    * the parameter hides the static title.
    */
   public void showErrorMessage(String title){
      String msg = new StringBuffer()
         .append(BWMBundle.getMessage(getClass(),"ProcessIsBroken"))
         .append("\n").toString();
      if(errormsg != null){
         msg = new StringBuffer().append(msg).append(errormsg).toString();
      }
      NotifyDescriptor nd = new NotifyDescriptor.Confirmation(
         msg,title,NotifyDescriptor.DEFAULT_OPTION,NotifyDescriptor.ERROR_MESSAGE);
      DialogDisplayer.getDefault().notify(nd);
   }

   /** Display message about processed records */
   public void showStaticstic(String title,String msg){
      // The message pattern gets {0} as the folder count and {1} as the leaf count, taken from the
      // overridable getters.
      Object[] args = new Object[] {getFoldersCount(),getLeavesCount()};
      String message = MessageFormat.format(msg,args);
      StaticticDialog dlg = new StaticticDialog(title,message);
      dlg.setVisible(true);
   }
   
   
   /**
    * Strips the directory and then the last extension, e.g. with "/" as separator "/a/b/x.tar.gz"
    * gives "x.tar".
    */
   public static String getFileName(String sFilePathName){
      int pos = sFilePathName.lastIndexOf(File.separator);
      if(pos != -1){
         sFilePathName = sFilePathName.substring(pos+1);
      }
      pos = sFilePathName.lastIndexOf('.');
      if(pos != -1){
         return sFilePathName.substring(0,pos);
      }
      return sFilePathName;
   }

   /**
    * Returns everything before the last separator, e.g. "/a/b/x.xml" gives "/a/b"; with no
    * separator it returns an empty string.
    */
   public static String getFilePath(String sFilePathName){
      int pos = sFilePathName.lastIndexOf(File.separator);
      return pos == -1 ? "" : sFilePathName.substring(0,pos); 
   }
   
   /**
    * The result includes the dot, e.g. "x.xml" gives ".xml", which is the form the file filter
    * compares against.
    */
   public static String getFileExt(String sFilePathName){
      int pos = sFilePathName.lastIndexOf('.');
      return pos == -1 ? "" : sFilePathName.substring(pos);
   }
   
   /**
    * Falls back to the directory a new JFileChooser starts in when no value is stored under
    * "local.user.docdir".
    */
   public static String loadDefaultUserDirrectory(){
      String s = Model.Factory.getInstance().readValue("local.user.docdir", "");
      if((s==null)||(s.length()==0)){
         s = new JFileChooser().getCurrentDirectory().getPath();
      }
      return s;
   }
   
   public static void saveDefaultUserDirrectory(String dir){
      try{
         Model.Factory.getInstance().writeValue("local.user.docdir", dir);
      }catch(DBException ex){
         // With assertions disabled, a failed write is ignored.
         assert false: ex;
      }
   }
   
   /**
    * Removes the default accept-all filter, so only the CSV filter (when requested) and the XML
    * filter are offered. A given file is preselected; with no file, the stored directory is used
    * instead.
    */
   public static JFileChooser getFileChooser(File f, boolean csvFormat){
         JFileChooser chooser = new JFileChooser();
         chooser.removeChoosableFileFilter(chooser.getFileFilter());
         class FF extends FileFilter{
            private String keyDescription;
            private String keyExtansion;
            FF(String keyDescription,String keyExtansion){
               this.keyDescription = keyDescription;
               this.keyExtansion = keyExtansion;
            }
            public boolean accept(File f) {
               if (f.isDirectory()) return true;
               // Directories always pass so the user can navigate. Other files pass when their
               // extension matches the bundle value, ignoring case.
               return getFileExt(f.getName()).equalsIgnoreCase(
                  BWMBundle.getMessage(getClass(),keyExtansion));
            }
            public String getDescription() { 
               return BWMBundle.getMessage(getClass(),keyDescription);
            }
         }
         if(csvFormat){
            chooser.addChoosableFileFilter(new FF("CSVFilter","CSVFilterExt"));
         }
         chooser.addChoosableFileFilter(new FF("XMLFilter","XMLFilterExt"));
         chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
         if(f==null){
            String s = Model.Factory.getInstance().readValue("local.user.docdir", "");
            if(s != null && s.length() > 0)
               chooser.setCurrentDirectory(new File(s));
         }else{
            chooser.setSelectedFile(f);
         }
         return chooser;
   }

   static Class beanTreeViewClass;
   static Class filterClass;
   static Class findStopActionClass;
   public abstract void doit();
   
   public static void refresh(){
      // The three Class objects are resolved once by name and cached in static fields. An active
      // filter is stopped through the find-stop action before the view refreshes.
      BWMBeanTreeView view = (BWMBeanTreeView)BWMUtils.getRootNode().getLookup().lookup(beanTreeViewClass==null?(beanTreeViewClass=classForName("com.welvitra.views.BWMBeanTreeView")):beanTreeViewClass);
      if (view == null)
         return;
      AFilter filter = (AFilter)BWMUtils.getRootNode().getLookup().lookup(filterClass==null?(filterClass=classForName("com.welvitra.db.api.AFilter")):filterClass);
      if(filter != null && filter.isActive()){
         ((CallableSystemAction)SystemAction.get(findStopActionClass==null?(findStopActionClass=classForName("com.welvitra.nbnodes.actions.FindStopAction")):findStopActionClass)).performAction();
      }
      view.refresh(null);
   } 

   /** Return minimum nodes from the input nodes, all nodes are removed which have an ancestor from the input */
   public static Node[] trimNodes(Node[] nodes){
      if(nodes==null||nodes.length < 2)
         return nodes;
      int n = 0;
      long[] IDs = new long[nodes.length]; 
      for(int i=0; i<nodes.length; i++){
         IDs[i] = ((PropNode)nodes[i]).getRecord().getID();
      }
      for(int i=0; i< nodes.length;i++){
         boolean bIncluded = false;
         Node parentnode = nodes[i].getParentNode();
         // The walk stops below the root, so the root's ID is never compared.
         while(!bIncluded && parentnode.getParentNode() != null){
            long parentnodeID = ((PropNode)parentnode).getRecord().getID();
            for(int j=0; !bIncluded && j<nodes.length;j++){
               if(parentnodeID == IDs[j])
                  bIncluded = true;
            }
            parentnode = parentnode.getParentNode();
         }
         if(bIncluded)
            nodes[i]=null;
         else n++;
      }
      // When nothing was removed, the original array is returned rather than a copy.
      if(n>=nodes.length)
         return nodes;
      Node[] newnodes = new Node[n];
      int j = 0;
      for(int i=0; i<nodes.length; i++){
         if(nodes[i]!=null){
            newnodes[j] = nodes[i]; 
            j++;
         }
      }
      return newnodes;
   }
   
   /** Return node which is parent for all input nodes */
   public static Node findTopParentNode(Node[] nodes){
      if(nodes==null || nodes.length==0) return null;
      Node topNode  = nodes[0];
      boolean isParent;
      if(topNode.getParentNode()!=null)
         topNode = topNode.getParentNode();
      for(; topNode!=null;){
         isParent = true;
         for(int i=1;i<nodes.length;i++){
            if(AbExchange.getRalationship(topNode,nodes[i])==-1)
               {isParent = false;break;}
         }
         if(isParent)
            return topNode;
         topNode  = topNode.getParentNode();
      }
      return topNode;
   }
   /**
    * Counts steps up from child: 0 when the nodes are equal, 2 for a grandparent, and -1 when
    * parent is not on the chain.
    */
   public static int getRalationship(Node parent,Node child){
      int n = 0;
      for(; child!=null;n++,child = child.getParentNode()){
         if(parent.equals(child))
            return n;
      }
      return -1;
   }
   
   /**
    * Mirrors progress in cprogress because ProgressMonitor itself offers no getter for it, and
    * isCanceled() needs that value to copy it to a replacement.
    */
   public static class ProgressMonitorInner extends ProgressMonitor implements AProgress{
      private int cprogress=0;
      private int cmaximum=0;
      public ProgressMonitorInner(Component component,String title,String initialTopic){
        super(component,title,initialTopic,0,100);
        this.cmaximum = 100;
      }
      public int getProgress(){return cprogress;}
      
      public void setTitle(String title){
      }
      
      public void setMaximum(int maximum){
         cmaximum = maximum;
         super.setMaximum(maximum);
      }
      
      public void setTopic(String topic){
         super.setNote(topic);
      }

      /**
       * Resets progress to 0 and sets the range to 0..size.
       */
      public void setSize(long size){
         cprogress = 0;
         super.setMinimum(0);
         cmaximum = (int)size;
         super.setMaximum((int)size);
      }
      
      public void setValue(long value){
         cprogress = (int)value;
         if(cprogress>=cmaximum){
            NotifyDescriptor d = new NotifyDescriptor.Confirmation
            (new StringBuffer().append("cmaximum(").append(cmaximum).append(") > cprogress(").append(cprogress).append(")").toString(),
               "Confirm", NotifyDescriptor.YES_NO_OPTION);

         }
         super.setProgress(cprogress);
      }
   
      /**
       * Accumulates, e.g. two calls with 5 move the bar from 0 to 10.
       */
      public void addValue(long value){
         cprogress += (int)value;
         setValue(cprogress);
      }
   
      public void setProgress(int progress){
         cprogress = progress;
         super.setProgress(cprogress);
      }
      
      public void setCursor(Cursor cursor){}
   }
   
   /**
    * Rethrows a missing class as an unchecked NoClassDefFoundError with the original as its cause,
    * so it can be used inside the static lookup expressions.
    */
   static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException ex) {
          throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
      }    
   }  
   
   /**
    * Matches the twelve column names in csvHeader.
    */
   public static final int csvHeaderSize = 12;
   public static final String csvHeader =
      "Item_Name,Comment,Serving_Size,UOM,Weight,Weight_UOM,Calories,Carbohydrate,Fiber,Protein,Fat,S_Fat";
 }
