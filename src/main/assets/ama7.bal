# configure: Type, name, left, top, width, height, text (dip); LS_ama7 scales the views
EditText, txtcall, 10, 10, 300, 60, Callsign
EditText, txtpasscode, 10, 80, 300, 60, APRS-IS passcode
EditText, txtcomment, 10, 150, 300, 60, Beacon comment
Button, btnsave, 10, 220, 300, 60, Save
