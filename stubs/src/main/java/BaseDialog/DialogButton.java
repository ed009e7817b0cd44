// Stand-in for BaseDialog.DialogButton of the maker's library, with only the members this project calls.
package BaseDialog;

public class DialogButton {

}
