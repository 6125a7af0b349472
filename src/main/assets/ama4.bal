# calllist: Type, name, left, top, width, height, text (dip)
EditText.MultiLine, txtcalls, 0, 0, 320, 470, Stations heard on APRS-IS
