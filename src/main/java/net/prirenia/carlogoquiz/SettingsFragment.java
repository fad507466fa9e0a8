/*
 * Loads the preference screen and wires its clear-progress entry to a yes/no dialog. Confirming
 * marks every car unguessed, empties each saved game state, and resets the shared-preference day
 * and coin values that the main menu reads. The next main menu creation then starts as on a first
 * launch, with a daily bonus.
 */
package net.prirenia.carlogoquiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

public class SettingsFragment extends PreferenceFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before findPreference, which looks up entries that this resource defines.
		addPreferencesFromResource(R.xml.preferences);
		
		Preference myPref = findPreference("pref_clearAllProgressInMainGameMode");
		myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				//Спросить подтверждение
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.myAlertDialog));
				builder.setMessage(getString(R.string.all_progress_in_the_main_game_mode_will_be_cleared_are_you_sure));
				// No only closes the dialog; nothing is changed.
				builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int whichButton) {
		            }
		        });
				builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	ExternalDbOpenHelper dbOpenHelper;
				        SQLiteDatabase database;
				        
				        // Opens its own connection for the two updates and closes it right after;
				        // close failures are ignored.
				        dbOpenHelper = new ExternalDbOpenHelper(SettingsFragment.this.getActivity(), IConst.DB_NAME);
						database = dbOpenHelper.openDataBase();
						
						// Both updates touch every row, with no level filter.
						database.execSQL("update Car set ca_is_guessed = 0");
						database.execSQL("update Car set ca_current_game_state = ''");
						try{
							dbOpenHelper.close();
							}catch(Exception e){
								
							}
						
			        	SharedPreferences.Editor sharedPreferencesEditor = SettingsFragment.this.getActivity().getSharedPreferences("carlogoquizsharedpreferences", Context.MODE_PRIVATE).edit();
			            // -1 matches no day of the year, so the main menu's next check grants the
			            // daily bonus on top of the reset balance.
			            sharedPreferencesEditor.putInt("carlogoquizuserdateoflastgamestart", -1);
			        	sharedPreferencesEditor.apply();
			        	sharedPreferencesEditor.putInt("carlogoquizusercurrentcoinsbalance", IConst.START_COINS_BALANCE);
			        	sharedPreferencesEditor.apply();
						
						Toast.makeText(getActivity(), getString(R.string.cleared) , Toast.LENGTH_LONG).show();
		            }
		        });
				builder.show();
				
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
	
}
